/*
 * Shows a dialog with firmware version and release notes for either the base or the link and lets
 * the user start an update; which device it serves is chosen by the shared companion field
 * deviceType. onCreateView builds the view binding by hand from findViewById lookups.
 * onViewCreated connects view-model LiveData to observer objects tied to the view lifecycle.
 * onResume sizes the dialog window or sets up the action bar, depending on the tablet flag, and
 * sets the heading text. Because deviceType is static, it must be set before the dialog is shown,
 * and it stays in force for every instance until changed.
 */
package app.devicesettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import app.databinding.MelvofenFwUpdateFragmentBinding
import app.dialog2.ConfirmDialogFragment
import app.firmware.UpdateManager
import com.melvofen.android.R
import com.melvofen.android.settings.SettingsSection

/**
 * Dialog to show update information (version / release notes) for Base/Link and
 * to let the user initiate update.
 */
class FirmwareUpdateFragment : DialogFragment() {
    /**
     * Scoped to the hosting activity, so this dialog reads the same DeviceViewModel instance as
     * the other fragments of that activity.
     */
    private val viewModel: DeviceViewModel by activityViewModels()
    lateinit var binding: MelvofenFwUpdateFragmentBinding
    /**
     * Kept so closeDialog can dismiss the confirm dialog together with this one; it stays null
     * until the non-base branch of the update button runs.
     */
    private var confirmDialog: ConfirmDialogFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the root element's layout parameters are not applied; on
        // tablets onResume sets the window size instead.
        val rootView = inflater.inflate(R.layout.melvofen_fw_update_fragment, null, false)

        // Required views of the layout; a missing one fails like a view binding does
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(id)))

        val btnUpdate = rootView.findViewById<TextView>(R.id.btn_update) ?: missingView(R.id.btn_update)
        val iconUpdate = rootView.findViewById<ImageView>(R.id.icon_update) ?: missingView(R.id.icon_update)
        // textClose, textTitle and viewTop are looked up without the missing-view check and may be
        // null, which is why textClose is used with a safe call below.
        val textClose = rootView.findViewById<TextView>(R.id.text_close)
        val textDeviceUpdate = rootView.findViewById<TextView>(R.id.text_device_update)
            ?: missingView(R.id.text_device_update)
        val textPendingUpdate = rootView.findViewById<TextView>(R.id.text_pending_update)
            ?: missingView(R.id.text_pending_update)
        val textReleaseNotes = rootView.findViewById<TextView>(R.id.text_release_notes)
            ?: missingView(R.id.text_release_notes)
        val textTitle = rootView.findViewById<TextView>(R.id.text_title)
        val textVersion = rootView.findViewById<TextView>(R.id.text_version) ?: missingView(R.id.text_version)
        val viewTop = rootView.findViewById<View>(R.id.view_top)

        binding = MelvofenFwUpdateFragmentBinding(
            rootView as ConstraintLayout,
            btnUpdate,
            iconUpdate,
            textClose,
            textDeviceUpdate,
            textPendingUpdate,
            textReleaseNotes,
            textTitle,
            textVersion,
            viewTop,
        )

        // For BASE the update is confirmed at once and the dialog closes; for any other device
        // type a cancelable confirm dialog is shown while this dialog stays open.
        btnUpdate.setOnClickListener({ view ->
            if (Companion.deviceType == SettingsSection.BASE) {
                UpdateManager.instance.onBaseUpdateConfirmed()
                closeDialog()
            } else {
                val bundle = Bundle().apply {
                    putInt(ConfirmDialogFragment.EXTRA_DIALOG_ID, 0)
                    putParcelable(ConfirmDialogFragment.EXTRA_TITLE, ConfirmDialogFragment.StringDescriptor(R.string.plug_in_melvofen_link, null))
                    putParcelable(ConfirmDialogFragment.EXTRA_MESSAGE, ConfirmDialogFragment.StringDescriptor(R.string.insert_melvofen_link, null))
                    putParcelable(ConfirmDialogFragment.EXTRA_NEGATIVE_BUTTON, null)
                    putParcelable(ConfirmDialogFragment.EXTRA_POSITIVE_BUTTON, ConfirmDialogFragment.StringDescriptor(R.string.ok, null))
                    putBoolean(ConfirmDialogFragment.EXTRA_CANCELABLE, true)
                }
                confirmDialog = ConfirmDialogFragment().apply { arguments = bundle }
                confirmDialog?.showDialog(requireActivity().supportFragmentManager)
            }
        })

        binding.textClose?.setOnClickListener(View.OnClickListener {
            closeDialog()
        })
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // On non-tablets the activity toolbar gets the firmware title and an up button; on tablets
        // only the dialog window is sized and given a background.
        if (!resources.getBoolean(R.bool.isTablet)) {
            val toolbar = requireActivity().findViewById<Toolbar>(R.id.toolbar_actionbar)
            if (toolbar != null) {
                val textTitle = toolbar.findViewById<TextView>(R.id.text_actionbar_title)
                textTitle?.setText(R.string.melvofen_firmware)
            }
            (requireActivity() as AppCompatActivity).supportActionBar?.setHomeButtonEnabled(true)
            (requireActivity() as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        } else {
            // Size is given in density-independent pixels and scaled by screen density, so at
            // density 2.0 the window becomes 1080 by 1280 pixels.
            val width = (resources.displayMetrics.density * 540).toInt()
            val height = (resources.displayMetrics.density * 640).toInt()
            dialog?.window?.setLayout(width, height)
            dialog?.window?.setBackgroundDrawableResource(R.drawable.bg_light_top_popup)
        }
        // Set on every resume, so a change to deviceType shows when the dialog comes back to the
        // foreground.
        binding.textDeviceUpdate.text =
            if (Companion.deviceType == SettingsSection.BASE) {
                getString(R.string.melvofen_base_fw_update)
            } else {
                getString(R.string.melvofen_link_fw_update)
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each observer gets this fragment and is bound to viewLifecycleOwner, so it stops
        // receiving updates once the view is destroyed and is registered again if the view is
        // recreated.
        viewModel.baseVersion.observe(viewLifecycleOwner, BaseVersionObserver(this))
        viewModel.baseVersionDetails.observe(viewLifecycleOwner, BaseReleaseNotesObserver(this))
        viewModel.linkVersion.observe(viewLifecycleOwner, LinkVersionObserver(this))
        viewModel.linkVersionDetails.observe(viewLifecycleOwner, LinkReleaseNotesObserver(this))
        viewModel.deviceStatus.observe(viewLifecycleOwner, DismissWhenDisabledObserver(this))
    }

    fun closeDialog() {
        // The confirm dialog is dismissed first so it is not left on screen after this dialog goes
        // away.
        confirmDialog?.dismiss()
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmField
        val TAG: String = FirmwareUpdateFragment::class.java.name
        @JvmField
        var deviceType: SettingsSection = SettingsSection.BASE
    }
}
