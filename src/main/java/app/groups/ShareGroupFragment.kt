/*
 * Dialog for choosing a group to share a project with, backed by an activity-scoped
 * GroupsViewModel. onViewCreated reads the project id into the view model, wires the toolbar,
 * search and list listeners, and observes the view model's live values. It then either requests
 * the project's groups from the cloud API or, if groups are already held, sets groupsUpdated so
 * the existing list is shown again. updateGroupList filters groups by the search text and feeds
 * the adapter, and updateShareButton turns sharing on or off. Because the view model outlives the
 * dialog, resetFilters clears its state before dismissing.
 */
package app.groups

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.activityViewModels
import app.api.callback.JsonResponseParsingCallback
import app.api.callback.MelvofenCloudApiHelper
import app.databinding.SearchListBinding
import app.login.AccountHelper
import app.ui.base2.BaseDialogFragment
import com.melvofen.android.R
import com.melvofen.android.MelvofenCapture

class ShareGroupFragment : BaseDialogFragment() {

    companion object {
        @JvmField
        val TAG: String = ShareGroupFragment::class.java.name

        /**
         * Argument key to send `project id` to the fragment.
         */
        private const val ARG_PROJECT_ID = "ShareGroupFragment:argProjectId"

        /**
         * Shows the groups that are checked or whose name contains the search text.
         */
        @JvmStatic
        fun updateGroupList(window: ShareGroupFragment, groups: List<GroupItem>) {
            val textFilter = window.viewModel.searchText.trim()

            // A blank search text matches every name, since every string contains the empty
            // string, and checked groups stay visible whatever the filter. Example: the search "
            // des " becomes "des"; an unchecked "Design" and a checked "Sales" are kept, and an
            // unchecked "Ops" is dropped.
            val filteredGroups = groups.filter {
                it.isChecked || it.name.contains(textFilter, ignoreCase = true)
            }

            window.adapter.submitList(filteredGroups)

            // The empty-state text shows only when the filter leaves no groups.
            window.viewDataBinding.emptyText.setVisibility(
                if (filteredGroups.isNotEmpty()) View.GONE else View.VISIBLE
            )
        }
    }

    /**
     * Associated [ViewModel].
     */
    val viewModel: GroupsViewModel by activityViewModels()

    /**
     * Associated [ViewDataBinding].
     */
    lateinit var viewDataBinding: SearchListBinding

    /**
     * Adapter of the groups list.
     */
    val adapter by lazy {
        // Created on first access, which needs an attached context, and starts with an empty list;
        // filtered groups arrive later through submitList.
        GroupAdapter(
            requireContext(),
            emptyList(),
            GroupSelectLambda(this),
            GroupFavoriteLambda(this)
        )
    }

    /**
     * Resets the state of the view model and closes the dialog.
     */
    fun resetFilters() = with(viewModel) {
        shareSuccess.value = false
        // Emptying groups makes the next onViewCreated in this activity load the groups again
        // instead of reusing them.
        groups.value = emptyList()
        errorMessage.value = ""
        showNotFoundDialog.value = false
        projectProcessing.value = false
        accessDenied.value = false
        selectedGroupId = 0
        selectedGroupName = null
        searchText = ""

        dismiss()
    }

    /**
     * Any count above zero enables the button with the main colour; zero or less disables it with
     * the disabled colour.
     */
    fun updateShareButton(count: Int) = with(this.viewDataBinding) {
        val enabled = (count > 0)

        val enableColor: Int = ContextCompat.getColor(this@ShareGroupFragment.requireContext(), R.color.main_melvofen_color)
        val disabledColor: Int = ContextCompat.getColor(this@ShareGroupFragment.requireContext(), R.color.btn_share_disable_color)

        val shareBtn = toolbar.shareButton

        if (enabled) {
            shareBtn.setTextColor(enableColor)
            shareBtn.isEnabled = true
        } else {
            shareBtn.setTextColor(disabledColor)
            shareBtn.isEnabled = false
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        this.viewDataBinding.setViewModel(this.viewModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Outside touches may cancel the dialog while its view is created; onResume turns this off
        // again.
        dialog?.setCanceledOnTouchOutside(true)

        this.viewDataBinding = DataBindingUtil.inflate(layoutInflater, R.layout.fragment_share_group, container, false)
        this.viewDataBinding.setLifecycleOwner(this.viewLifecycleOwner)

        return this.viewDataBinding.root
    }

    override fun onResume() {
        super.onResume()

        dialog?.setCanceledOnTouchOutside(false)

        // The selected group id is passed as the count, so any id above zero enables sharing and
        // the reset value 0 disables it.
        this.updateShareButton(this.viewModel.selectedGroupId)

        // Phones keep the default dialog size; only tablets get a fixed size and background.
        if (!this@ShareGroupFragment.resources.getBoolean(R.bool.isTablet)) {
            return
        }

        // The 540 by 554 dp size is converted to pixels; at density 2.0 this gives 1080 by 1108.
        val maxWidth: Int = (540 * this.requireContext().resources.displayMetrics.density).toInt()
        val maxHeight: Int = (554 * this.requireContext().resources.displayMetrics.density).toInt()

        dialog?.window?.setLayout(maxWidth, maxHeight)
        dialog?.window?.setBackgroundDrawableResource(R.drawable.bg_share_dark_top_popup)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(viewModel) {
            val arguments = this@ShareGroupFragment.arguments

            if (arguments != null) {
                // getInt returns 0 when the key is absent.
                projectId = arguments.getInt(ARG_PROJECT_ID)

            }
        }

        this.viewDataBinding.toolbar.cancelButton.setOnClickListener(ActionClickListener(this@ShareGroupFragment))
        this.viewDataBinding.toolbar.shareButton.setOnClickListener(ShareClickListener(this@ShareGroupFragment))

        this.viewDataBinding.searchField.addTextChangedListener(SearchTextWatcher(this@ShareGroupFragment))

        with(this.viewDataBinding.recyclerView) {
            setAdapter(this@ShareGroupFragment.adapter)
        }

        with(viewModel) {
            // live model data objects observing
            shareSuccess.observe(this@ShareGroupFragment.viewLifecycleOwner, ShareSuccessObserver(this@ShareGroupFragment))
            isLoading.observe(this@ShareGroupFragment.viewLifecycleOwner, ProgressVisibilityObserver(this@ShareGroupFragment))
            errorMessage.observe(this@ShareGroupFragment.viewLifecycleOwner, ErrorMessageObserver(this@ShareGroupFragment))
            showNotFoundDialog.observe(this@ShareGroupFragment.viewLifecycleOwner, NotFoundDialogObserver(this@ShareGroupFragment))
            projectProcessing.observe(this@ShareGroupFragment.viewLifecycleOwner, ProcessingDialogObserver(this@ShareGroupFragment))
            accessDenied.observe(this@ShareGroupFragment.viewLifecycleOwner, AccessDeniedObserver(this@ShareGroupFragment))
            connectionError.observe(this@ShareGroupFragment.viewLifecycleOwner, ConnectionErrorObserver(this@ShareGroupFragment))
            groupsUpdated.observe(this@ShareGroupFragment.viewLifecycleOwner, GroupsUpdateObserver(this@ShareGroupFragment))

            // populating data into list of widgets
            if (groups.value.isNullOrEmpty()) {
                // loads the groups of the project when a user is signed in
                val groupsProjectId = projectId
                // isLoading is raised before the request and lowered below when no session token
                // exists, in which case no request is made.
                isLoading.value = true
                val callback = LoadGroupsCallback(this)
                val token = AccountHelper.INSTANCE.session.token
                if (token != null) {
                    val call = MelvofenCloudApiHelper.createApi(MelvofenCapture.getAppContext(), token).getGroups(groupsProjectId)
                    // enqueue runs the request asynchronously, handing the response to
                    // LoadGroupsCallback wrapped in JsonResponseParsingCallback.
                    call!!.enqueue(JsonResponseParsingCallback(callback))
                } else {
                    isLoading.value = false
                }
            } else {
                // Groups are already held, for example after the view was recreated, so raising
                // groupsUpdated lets its observer show them without a new request.
                groupsUpdated.value = true
            }
        }
    }
}
