/*
 * Shows link firmware update progress in a non-cancelable dialog driven by live data from
 * MelvofenLinkHelper and DeviceStateStore, all observed against the view lifecycle. Pending update
 * counts feed setProgress, which stores the value in progress and updates the bar and label. When
 * updateNeeded reports true after progress has passed 95, the dialog hands over to
 * FwUpdateSuccessfulDialogFragment set to LINK and closes. It also closes if the link disconnects
 * or showLink turns false. While resumed, it unregisters the host activity's bus and re-registers
 * it on pause, for MainActivity and CaptureActivity only.
 */
package app.firmware

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import app.devicestate.DeviceStateStore
import app.device.monitor.MelvofenLinkHelper
import com.melvofen.android.R
import com.melvofen.android.capture.ui.CaptureActivity
import com.melvofen.android.ui.activity.MainActivity

class LinkUpdateDialogFragment : DialogFragment() {

    companion object {

        val TAG: String = LinkUpdateDialogFragment::class.java.simpleName

        fun find(fragmentManager: FragmentManager): LinkUpdateDialogFragment? {
            var fragment: Fragment? = fragmentManager.findFragmentByTag(TAG)
            return if (fragment is LinkUpdateDialogFragment) {
                return fragment
            } else {
                null
            }
        }
    }

    /**
     * Last value passed to setProgress, never below zero, and read by the updateNeeded observer to
     * decide on the success hand-off.
     */
    private var progress: Int = 0

    private lateinit var progressBar: ProgressBar
    private lateinit var progressText: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val rootView = inflater.inflate(R.layout.dialog_link_update, container, false)

        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.requestFeature(Window.FEATURE_NO_TITLE)
        }
        progressBar = rootView.findViewById<ProgressBar>(R.id.progress_bar_update)!!
        progressText = rootView.findViewById<TextView>(R.id.text_progress)!!

        // Null counts are ignored, so the bar keeps its last value.
        MelvofenLinkHelper.pendingUpdateCount.observe(viewLifecycleOwner, object : Observer<Int?> {

            override fun onChanged(t: Int?) {
                if (t == null) {

                } else {
                    setProgress(t)
                }
            }

        })

        MelvofenLinkHelper.updateNeeded.observe(viewLifecycleOwner, object : Observer<Boolean?> {
            override fun onChanged(t: Boolean?) {
                if (t == true) {
                    // The check is strictly above 95, so a reading of exactly 95 does not trigger
                    // the success dialog.
                    if (progress > 95 && isDetached == false) {
                        activity?.supportFragmentManager?.let{
                            // Reuses an existing success dialog if one is registered, and
                            // setFirmwareType must come before showSuccess so that the new view
                            // reads LINK.
                            val successDialog = FwUpdateSuccessfulDialogFragment.find(it) ?: FwUpdateSuccessfulDialogFragment()
                            successDialog.setFirmwareType(FirmwareType.LINK)
                            successDialog.showSuccess(it)
                            dismiss()
                        }
                    }
                }
            }

        })

        // Bound to the view, this stops once the view is destroyed. isDetached guards the dismiss.
        DeviceStateStore.getInstance().linkState.observe(viewLifecycleOwner) { linkInfo ->
            if (!linkInfo.isConnected && !isDetached){
                dismiss()
            }
        }

        // Only an explicit false closes the dialog, while null or true leave it open.
        DeviceStateStore.getInstance().showLink.observe(viewLifecycleOwner) { link ->
            if (link == false) {
                dismiss()
            }
        }


        // Blocks the back press and outside taps, so the dialog closes only through the observers
        // above.
        isCancelable = false

        return rootView
    }


    override fun onPause() {
        super.onPause()
        // Hands the bus back to the host once the dialog leaves the foreground, re-registering it
        // and notifying it as if the host had resumed.
        if (requireActivity() is MainActivity) {
            val a = (requireActivity() as MainActivity)
            a.registerBus()
            a.notifyBusOnResume()
        } else if (requireActivity() is CaptureActivity) {
            val a = (requireActivity() as CaptureActivity)
            a.registerBus()
            a.notifyBusOnResume()
        }
    }

    override fun onResume() {
        super.onResume()

        // Every resume resets the display to 0 until the next pending count arrives.
        setProgress(0)

        if (requireActivity() is MainActivity) {
            (requireActivity() as MainActivity).unregisterBusIfRegistered()
        } else if (requireActivity() is CaptureActivity) {
            (requireActivity() as CaptureActivity).unregisterBusIfRegistered()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Clamps negative values to 0 but leaves high ones, so -3 shows "0 %" and 120 shows "120 %".
     * It needs the views bound in onCreateView.
     */
    fun setProgress(progress: Int) {
        var progress = progress
        if (progress <= 0) {
            progress = 0
        }

        this.progress = progress
        progressBar.setProgress(progress)
        progressText.text = "$progress %"
    }

    fun showIfNeeded(fragmentManager: FragmentManager) {
        val fragment = find(fragmentManager)
        // Shows the dialog only if no fragment with a live dialog is already registered under TAG.
        if (fragment?.dialog != null) {
            // dialog already shown
        } else {
            show(fragmentManager, TAG)
        }
    }
}
