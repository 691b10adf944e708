/*
 * Shows a dialog for choosing people to share a project with, either from the loaded member list
 * or by typing an email address. On view creation it reads the project id from the arguments,
 * starts a member request when the view model has no users, and attaches adapters, listeners and
 * observers to the activity-scoped ShareViewModel. Because that view model outlives the dialog,
 * the back key goes through resetAndDismiss, which clears its state before closing. onResume and
 * onPause work as a pair: one locks orientation on phones and adds layout listeners, the other
 * undoes both.
 */
package app.share

import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Patterns
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import app.api.callback.ProjectResponseParsingCallback
import app.api.callback.MelvofenCloudApiHelper
import app.dialog2.ConfirmDialogFragment
import app.login.AccountHelper
import app.ui.base2.BaseDialogFragment
import com.melvofen.android.R
import com.melvofen.android.MelvofenCapture
import app.databinding.ShareEmailBinding

class DirectShareFragment : BaseDialogFragment() {

    lateinit var binding: ShareEmailBinding

    /**
     * Starts with an empty list; because it is lazy and calls requireContext, first access must
     * happen while the fragment is attached.
     */
    val emailChipsAdapter by lazy {
        EmailUsersAdapter(
            requireContext(),
            emptyList(),
            EmailUserClickCallback(this)
        )
    }

    /**
     * Seeded once with the users present at first access; later contents arrive only through
     * submitUsers in filterUsers.
     */
    private val usersAdapter by lazy {
        ShareUsersAdapter(
            requireContext(),
            viewModel.users.value ?: emptyList(),
            CheckedUserAction(this),
            PinnedUserAction(this)
        )
    }

    /**
     * Shared with the host activity, so its values survive this dialog being dismissed and
     * reopened.
     */
    val viewModel by activityViewModels<ShareViewModel>()

    /**
     * Records the last value passed to setEmailInvalid.
     */
    private var emailInvalid = false

    /**
     * Height of nsvInputEmail from the latest layout pass; it stays 0 until inputHeightListener
     * runs.
     */
    private var listHeight = 0

    companion object {
        @JvmField
        val TAG = DirectShareFragment::class.java.name
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registered here so that Enter and Back are caught at the dialog level, not only by the
        // focused view.
        dialog?.setOnKeyListener(keyListener)

        val dataBinding = DataBindingUtil.inflate<ShareEmailBinding>(
            layoutInflater, R.layout.fragment_direct_share, container, false
        )
        binding = dataBinding
        // Lets LiveData expressions in the layout update only while this view's lifecycle is
        // active.
        dataBinding.setLifecycleOwner(viewLifecycleOwner)

        return dataBinding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after onViewCreated, so the layout's view-model expressions are bound only
        // once the observers below are already in place.
        binding.setViewModel(viewModel)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getInt returns 0 when the key is absent.
        arguments?.let {
            viewModel.projectId = it.getInt("DirectShareFragment:argProjectId")
        }

        viewModel.apply {
            // A null or empty list triggers a reload, so reopening after resetAndDismiss, which
            // sets an empty list, fetches the members again.
            val needLoad = users.value.isNullOrEmpty()
            if (needLoad) {
                loading.value = true
                val callback = GetEmailsCallback(this)
                val token = AccountHelper.INSTANCE.getSession().token
                // Without a session token no request is sent, and loading is reset.
                if (token != null) {
                    MelvofenCloudApiHelper.createApi(MelvofenCapture.getAppContext(), token)
                        .getMembers()
                        .enqueue(ProjectResponseParsingCallback(callback))
                } else {
                    loading.value = false
                }
            }
        }

        binding.etEmailShare.addTextChangedListener(EmailTextWatcher(this))
        binding.include.shareButton.setOnClickListener(ShareClickListener(this))
        binding.include.cancelButton.setOnClickListener(ActionClickListener(this))

        binding.rvEmailShare.adapter = emailChipsAdapter
        binding.rvListUsers.adapter = usersAdapter

        with(viewModel) {
            // Each observer is tied to viewLifecycleOwner, so it stops when the view is destroyed
            // and is not duplicated when the view is recreated.
            selectedUsers.observe(
                viewLifecycleOwner,
                UsersObserver(this@DirectShareFragment)
            )

            isUpdate.observe(viewLifecycleOwner, UpdateObserver(this@DirectShareFragment))

            loading.observe(viewLifecycleOwner, ProgressObserver(this@DirectShareFragment))

            directSharingDialog.observe(viewLifecycleOwner, DirectSharingDialogObserver(this@DirectShareFragment))

            favoriteError.observe(viewLifecycleOwner, NonEmptyEmailObserver(this@DirectShareFragment))

            errorMessage.observe(viewLifecycleOwner, NonEmptyEmailUpdateObserver(this@DirectShareFragment))

            connectionErrorDialog.observe(viewLifecycleOwner, ConnectionErrorDialogObserver(this@DirectShareFragment))

            videoProcessingDialog.observe(viewLifecycleOwner, VideoProcessingDialogObserver(this@DirectShareFragment))

            teamAdminDenied.observe(viewLifecycleOwner, ShareAccessDialogObserver(this@DirectShareFragment))
        }

    }

    override fun onResume() {
        super.onResume()
        dialog?.setCanceledOnTouchOutside(false)
        // Phones are held in portrait while the dialog is resumed; onPause restores full-sensor
        // rotation.
        val isTablet = resources.getBoolean(R.bool.isTablet)
        if (!isTablet) {
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        val landScapeMode = resources.getBoolean(R.bool.isLand)

        val scaledDensity = resources.displayMetrics.density

        if (isTablet) {

            // Dividing by density and then multiplying by the same density gives back the pixel
            // dimension, truncated; for example, 800px at density 2.0 gives 400, then 800.
            val widthPx = requireContext().run {
                (resources.getDimension(R.dimen.direct_sharing_popup_width).div(scaledDensity)
                        * resources.displayMetrics.density).toInt()
            }

            val heightPx = requireContext().run {
                (resources.getDimension(R.dimen.direct_sharing_popup_height).div(scaledDensity)
                        * resources.displayMetrics.density).toInt()
            }

            dialog?.window?.setLayout(widthPx, heightPx)
            dialog?.window?.setBackgroundDrawableResource(R.drawable.bg_light_top_popup)
        }

        // Listeners are added only in landscape, but onPause removes them unconditionally;
        // removing a listener that was never added does nothing.
        if (landScapeMode) {
            binding.nsvInputEmail.viewTreeObserver.addOnGlobalLayoutListener(inputHeightListener)
            binding.llInputEmail.viewTreeObserver.addOnGlobalLayoutListener(inputLayoutListener)
        }

    }

    override fun onPause() {
        super.onPause()
        if (!resources.getBoolean(R.bool.isTablet)) {
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        }
        // Removing on every pause keeps listeners from piling up across repeated resumes.
        binding.nsvInputEmail.viewTreeObserver.removeOnGlobalLayoutListener(inputHeightListener)
        binding.llInputEmail.viewTreeObserver
            .removeOnGlobalLayoutListener(inputLayoutListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewDestroyed() {}

    /**
     * Matches the trimmed filter against name or email, ignoring case; an empty filter matches
     * every user, because contains("") is true. When nothing matches, the no-result text is shown.
     */
    fun filterUsers(list: List<RadioButtonViewHolder>) {
        val filter = viewModel.searchFilter.trim()

        val resultUsers = list
            .asSequence()
            .filter {
                it as RadioButtonViewHolder
                it.name.contains(filter, true) || it.email.contains(filter, true)
            }.toList()

        usersAdapter.submitUsers(resultUsers)

        binding.textNoResultFound.visibility = when (resultUsers.isNotEmpty()) {
            true -> View.GONE
            else -> View.VISIBLE
        }
    }

    /**
     * Clears every shared LiveData and the search filter, so the next opening starts empty and
     * reloads its users.
     */
    fun resetAndDismiss() {
        viewModel.apply {
            directSharingDialog.value = false
            users.value = ArrayList()
            selectedUsers.value = ArrayList()
            videoProcessingDialog.value = false
            teamAdminDenied.value = false
            favoriteError.value = null
            errorMessage.value = null
            connectionErrorDialog.value = false
            searchFilter = ""
        }
        dismiss()
    }

    /**
     * Sets the text colour and warning visibility together, so the two never disagree.
     */
    fun setEmailInvalid(invalid: Boolean) {
        val colorResId = if (invalid) {
            R.color.wrong_email_color
        } else {
            R.color.input_email_color
        }

        val color = ContextCompat.getColor(requireContext(), colorResId)

        binding.etEmailShare.setTextColor(color)

        val visibility = if (invalid) View.VISIBLE else View.GONE
        binding.textInvalidEmailWarn.visibility = visibility
        emailInvalid = invalid
    }

    /**
     * Builds a ConfirmDialogFragment with dialog id 0, an error title, the given message, only an
     * OK button, and cancelable set to true.
     */
    fun showErrorDialog(message: String) {
        val supportFragmentManager = requireActivity().supportFragmentManager
        ConfirmDialogFragment.StringDescriptor(R.string.error, null).also { title ->
            ConfirmDialogFragment.StringDescriptor(null, message).also { message ->
                ConfirmDialogFragment.StringDescriptor(R.string.ok, null).also { positiveBtn ->
                    val errorDialog = ConfirmDialogFragment()
                    errorDialog.arguments = Bundle().apply {
                        putInt(ConfirmDialogFragment.EXTRA_DIALOG_ID, 0)
                        putParcelable(ConfirmDialogFragment.EXTRA_TITLE, title)
                        putParcelable(ConfirmDialogFragment.EXTRA_MESSAGE, message)
                        putParcelable(ConfirmDialogFragment.EXTRA_NEGATIVE_BUTTON, null)
                        putParcelable(ConfirmDialogFragment.EXTRA_POSITIVE_BUTTON, positiveBtn)
                        putBoolean(ConfirmDialogFragment.EXTRA_CANCELABLE, true)
                    }
                    errorDialog.showDialog(supportFragmentManager)
                }
            }
        }
    }

    /**
     * Records the scroll container's height so inputLayoutListener can compare against it.
     */
    private val inputHeightListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            listHeight = binding.nsvInputEmail.height
        }
    }

    /**
     * Puts the list background on whichever view is larger; for example, with listHeight 300 and
     * input height 320 the scroll view gets the background and the input layout's is cleared.
     */
    private val inputLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val inputHeight = binding.llInputEmail.height

            if (inputHeight >= listHeight) {
                binding.nsvInputEmail.setBackgroundResource(R.drawable.bg_rv_direct_sharing_list)
                binding.llInputEmail.setBackgroundResource(0)
            } else {
                binding.llInputEmail.setBackgroundResource(R.drawable.bg_rv_direct_sharing_list)
                binding.nsvInputEmail.setBackgroundResource(0)
            }

        }
    }

    /**
     * Enter and Forward are acted on only at ACTION_UP. Back has no action check, so the first
     * Back event, whether down or up, already resets and dismisses.
     */
    private val keyListener = DialogInterface.OnKeyListener { _, keyCode, event ->

        val actionUp = event.action == KeyEvent.ACTION_UP
        val backButton = keyCode == KeyEvent.KEYCODE_BACK

        val returnButton = keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_FORWARD

        when {
            actionUp && returnButton -> {
                with(binding.etEmailShare) {
                    val stringEmail = text.toString()

                    // Only strings that the platform email pattern matches in full are accepted.
                    val isValid = Patterns.EMAIL_ADDRESS.matcher(stringEmail).matches()

                    if (isValid) {
                        // Builds an entry for a typed address with id fields 0, an empty name and
                        // fixed flags.
                        val shareUser = RadioButtonViewHolder(0, 0, "", stringEmail, true, true, false, false)


                        // Duplicate detection compares emails exactly, so addresses that differ
                        // only in letter case count as different.
                        val haveThisUser = viewModel.selectedUsers.value?.firstOrNull {
                            it as RadioButtonViewHolder
                            it.email == stringEmail
                        }


                        when (haveThisUser) {
                            null -> {
                                // When there is no signed-in user, ownerEmail is null, so it never
                                // equals the typed address and the address is added.
                                val ownerEmail =
                                    AccountHelper.INSTANCE.getSession().user?.email

                                if (shareUser.email != ownerEmail) {
                                    viewModel.addUser(shareUser)
                                    // Clearing the field after a successful add readies it for the
                                    // next address.
                                    binding.etEmailShare.setText("")
                                } else {
                                    showErrorDialog(getString(R.string.you_cant_share_with_yourself))
                                }
                            }
                            else -> {
                                Toast.makeText(
                                    requireContext(),
                                    getString(R.string.you_cant_share_with_two_emails),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    } else {
                        // Only marks the address invalid; nothing in this listener sets the flag
                        // back to false.
                        setEmailInvalid(true)
                    }

                }
                // The key is consumed even when the address was rejected, so Enter never reaches
                // the default handling.
                true
            }
            backButton -> {
                // Consuming Back here stops the dialog's default cancel, which would close it
                // without clearing the shared view model.
                resetAndDismiss()
                true
            }
            else -> false
        }
    }

}
