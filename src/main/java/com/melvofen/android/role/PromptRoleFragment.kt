/*
 * Shows a prompt inviting the signed-in user to set up a role, filled with the session's name,
 * team and email. onCreateView binds each child view by ID and fails fast when a required one is
 * missing. It then wires two buttons: skip only closes, while setup opens SelectRoleFragment and
 * then closes. In MainActivity with no network, setup shows an error dialog instead of
 * SelectRoleFragment. closePrompt records the don't-show-again checkbox in the activity-scoped
 * view model's preferences and removes the fragment. The binding lives from onCreateView to
 * onDestroyView, and a companion flag marks that the prompt has been shown.
 */
package com.melvofen.android.role

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import databinding.FragmentPromptRoleBinding
import app.dialog2.ConfirmDialogFragment
import app.login.AccountHelper
import app.ui.base2.BaseToolbarFragment
import app.ui.role.PreferencesViewModel
import com.google.android.gms.common.annotation.KeepName
import com.melvofen.android.R
import com.melvofen.android.MelvofenCapture
import com.melvofen.android.capture.ui.CaptureActivity
import com.melvofen.android.ui.activity.MainActivity
import com.melvofen.android.utils.NetworkUtils
import androidx.viewbinding.ViewBindings

@KeepName
class PromptRoleFragment : BaseToolbarFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; closePrompt dereferences it with !!, which
     * holds only between those two calls.
     */
    private var binding: FragmentPromptRoleBinding? = null
    /**
     * Scoped to the host activity, so other fragments of the same activity share this instance and
     * its preferences.
     */
    private val viewModel: PreferencesViewModel by activityViewModels()

    override fun onViewDestroyed() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the container argument plays no part in the root's layout
        // parameters.
        val rootView = inflater.inflate(R.layout.fragment_prompt_role, null, false)

        // Reports the first required child view that the inflated layout lacks
        fun missingView(id: Int): Nothing {
            // getResourceName gives the full package, type and entry name, which makes the
            // exception message point at the exact layout ID.
            val resourceName = rootView.resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }

        val btnSetupRole = ViewBindings.findChildViewById<TextView>(rootView, R.id.btn_setup_role)
                ?: missingView(R.id.btn_setup_role)
        val btnSkipRole = ViewBindings.findChildViewById<TextView>(rootView, R.id.btn_skip_role)
                ?: missingView(R.id.btn_skip_role)
        val cbDontShowPromptRole = ViewBindings.findChildViewById<CheckBox>(rootView, R.id.cb_dont_show_prompt_role)
                ?: missingView(R.id.cb_dont_show_prompt_role)
        val clPromptRoleImg = ViewBindings.findChildViewById<ConstraintLayout>(rootView, R.id.cl_prompt_role_img)
                ?: missingView(R.id.cl_prompt_role_img)
        val emailUserPromptRole = ViewBindings.findChildViewById<TextView>(rootView, R.id.email_user_prompt_role)
                ?: missingView(R.id.email_user_prompt_role)
        val fakeAvatarPromptRole = ViewBindings.findChildViewById<ImageView>(rootView, R.id.fake_avatar_prompt_role)
                ?: missingView(R.id.fake_avatar_prompt_role)
        val imgBgFakeProfilePromptRole = ViewBindings.findChildViewById<ImageView>(rootView, R.id.img_bg_fake_profile_prompt_role)
                ?: missingView(R.id.img_bg_fake_profile_prompt_role)
        val imgFakeArrowPromptProfile = ViewBindings.findChildViewById<ImageView>(rootView, R.id.img_fake_arrow_prompt_profile)
                ?: missingView(R.id.img_fake_arrow_prompt_profile)
        val imgFakeInfoUserPromptRole = ViewBindings.findChildViewById<ImageView>(rootView, R.id.img_fake_info_user_prompt_role)
                ?: missingView(R.id.img_fake_info_user_prompt_role)
        // This lookup and the one for skipSetupLl have no missingView fallback; if absent, null is
        // passed into the binding rather than throwing.
        val llBtnPromptRole = ViewBindings.findChildViewById<LinearLayout>(rootView, R.id.ll_btn_prompt_role)
        val nameUserPromptRole = ViewBindings.findChildViewById<TextView>(rootView, R.id.name_user_prompt_role)
                ?: missingView(R.id.name_user_prompt_role)
        val skipSetupLl = ViewBindings.findChildViewById<LinearLayout>(rootView, R.id.skip_setup_ll)
        val teamUserPromptRole = ViewBindings.findChildViewById<TextView>(rootView, R.id.team_user_prompt_role)
                ?: missingView(R.id.team_user_prompt_role)
        val textDontShowPromptRole = ViewBindings.findChildViewById<TextView>(rootView, R.id.text_dont_show_prompt_role)
                ?: missingView(R.id.text_dont_show_prompt_role)
        val titlePromptRole = ViewBindings.findChildViewById<TextView>(rootView, R.id.title_prompt_role)
                ?: missingView(R.id.title_prompt_role)

        // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
        val binding = FragmentPromptRoleBinding(rootView as ConstraintLayout, btnSetupRole, btnSkipRole,
                cbDontShowPromptRole, clPromptRoleImg, emailUserPromptRole, fakeAvatarPromptRole,
                imgBgFakeProfilePromptRole, imgFakeArrowPromptProfile, imgFakeInfoUserPromptRole,
                llBtnPromptRole, nameUserPromptRole, skipSetupLl, teamUserPromptRole,
                textDontShowPromptRole, titlePromptRole)
        // Stored so closePrompt can read the checkbox after onCreateView has returned.
        this.binding = binding
        // The flag lives in the companion object, so it is shared by every instance for the life
        // of the process and is set each time a view is created here.
        isShowed = true
        val profile = AccountHelper.INSTANCE.session
        binding.nameUserPromptRole.text = "${profile.firstName} ${profile.lastName}"
        binding.teamUserPromptRole.apply {
            text = profile.user?.teamName
            // The check reads the text just assigned, so a null or empty team name hides the line
            // entirely instead of leaving a blank gap.
            visibility = if (text.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
        binding.emailUserPromptRole.text = profile.email

        binding.btnSkipRole.setOnClickListener {
            closePrompt()
        }

        binding.btnSetupRole.setOnClickListener {
            // Only MainActivity and CaptureActivity are handled; in any other host the click just
            // closes the prompt.
            if (requireActivity() is MainActivity) {
                val mainActivity = (requireActivity() as MainActivity)
                // Item 2 is activated before the network check, so the tab changes even when the
                // offline dialog is shown.
                mainActivity.tabBar.setItemActive(2)
                // Offline, an error dialog with a connection-lost message, a single OK button,
                // dialog ID 0 and cancel allowed replaces the role screen.
                if (!NetworkUtils.isNetworkAvailable(mainActivity)) {
                    val supportFragmentManager = mainActivity.supportFragmentManager
                    val title = ConfirmDialogFragment.StringDescriptor(R.string.error, null)
                    val message = ConfirmDialogFragment.StringDescriptor(R.string.general_connection_lost_message, null)
                    val positive = ConfirmDialogFragment.StringDescriptor(R.string.ok, null)
                    val dialog = ConfirmDialogFragment()
                    val arguments = Bundle()
                    arguments.putInt(ConfirmDialogFragment.EXTRA_DIALOG_ID, 0)
                    arguments.putParcelable(ConfirmDialogFragment.EXTRA_TITLE, title)
                    arguments.putParcelable(ConfirmDialogFragment.EXTRA_MESSAGE, message)
                    arguments.putParcelable(ConfirmDialogFragment.EXTRA_NEGATIVE_BUTTON, null)
                    arguments.putParcelable(ConfirmDialogFragment.EXTRA_POSITIVE_BUTTON, positive)
                    arguments.putBoolean(ConfirmDialogFragment.EXTRA_CANCELABLE, true)
                    dialog.arguments = arguments
                    dialog.showDialog(supportFragmentManager)
                } else {
                    SelectRoleFragment.companion.start(mainActivity.supportFragmentManager)
                }
            } else if (requireActivity() is CaptureActivity) {
                // In CaptureActivity there is no network check and no tab change; the role screen
                // opens directly.
                SelectRoleFragment.companion.start((requireActivity() as CaptureActivity).supportFragmentManager)
            }
            // Runs in every branch, after the dialog or role screen has been started.
            closePrompt()
        }

        return binding.root
    }

    private fun closePrompt() {
        // Reached only from the two button listeners, which exist only while binding is set.
        if (binding!!.cbDontShowPromptRole.isChecked) {
            // The key is a string resource read through the application context; when the box is
            // unchecked nothing is written and any earlier value stays.
            viewModel.preferences.edit().putBoolean(MelvofenCapture.getInstance().applicationContext.getString(R.string.open_role_other_again), false).apply()
        }
        // The removal is committed asynchronously, so the fragment is still attached when this
        // method returns.
        parentFragmentManager.beginTransaction().let {
            it.remove(this)
            it.commit()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding avoids holding the destroyed view hierarchy while the fragment
        // itself may still exist.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // The toolbar is hidden only in MainActivity; in other hosts the base class's toolbar
        // state is left as it is.
        if (requireActivity() is MainActivity) {
            setToolbarVisible(false)
        }
    }

    @Keep
    companion object {
        /**
         * The fully qualified class name, usable as a fragment tag when adding or finding this
         * prompt.
         */
        val TAG: String = PromptRoleFragment::class.java.name
        fun newInstance() = PromptRoleFragment()
        var isShowed = false
    }

}
