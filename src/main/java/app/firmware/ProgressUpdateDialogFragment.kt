/*
 * Shows base or marker firmware update progress in a non-cancelable dialog, picking the layout
 * from the firmware type in its arguments. Progress comes from UpdateManager.progressData,
 * observed for the life of the view. Each value updates the bar, the label and the progress field,
 * which is saved in onSaveInstanceState and restored in onCreate. The dialog closes on a null
 * value, on 100 when no DECT step is queued in UpdateManager.updateSteps, or at once when the
 * device or marker is not updatable. While resumed, it unregisters the host activity's bus and
 * re-registers it on pause.
 */
package app.firmware

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import app.device.monitor.DeviceEventHandler
import com.melvofen.android.R
import com.melvofen.android.capture.ui.CaptureActivity
import com.melvofen.android.ui.activity.MainActivity
import com.melvofen.android.utils.Logger

class ProgressUpdateDialogFragment : DialogFragment() {

    companion object {

        val TAG: String = ProgressUpdateDialogFragment::class.java.simpleName

        /**
         * Key for saving progress across recreation, written in onSaveInstanceState and read in
         * onCreate.
         */
        private const val BUNDLE_PROGRESS = "com.melvofen.android.robot.fwUpdate.ProgressUpdateDialogFragment#PROGRESS"

    }

    private var progress: Int = 0
    private lateinit var progressBar: ProgressBar
    private lateinit var progressText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Restores only the field, since the bar and label are set only from the progressData
            // observer below.
            progress = savedInstanceState.getInt(BUNDLE_PROGRESS)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // A missing arguments bundle defaults to BASE, but a bundle without the key gives ordinal
        // 0 from getInt.
        val type = arguments?.getInt("firmwareType")?.let { FirmwareType.values()[it] } ?: FirmwareType.BASE

        // MARKER gets its own layout, and every other type uses the base layout.
        val rootView = inflater.inflate(if (type == FirmwareType.MARKER) R.layout.dialog_marker_update
            else R.layout.dialog_base_update, container, false)

        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.requestFeature(Window.FEATURE_NO_TITLE)
        }

        progressBar = rootView.findViewById<ProgressBar>(R.id.progress_bar_update)!!
        progressText = rootView.findViewById<TextView>(R.id.text_progress)!!

        // This is tied to the view's lifecycle. A null value closes the
        // dialog.
        UpdateManager.progressData.observe(viewLifecycleOwner, object : Observer<Int?> {
            override fun onChanged(t: Int?) {
                if (t == null) {
                    Logger.log(Log.DEBUG, TAG, "progress dialog dismissed")
                    dismiss()
                } else {
                    progress = t
                    progressBar.setProgress(t)
                    progressText.text = "$t %"

                    // With a DECT step queued, the dialog stays open at 100 and waits for a null
                    // or further values.
                    if (t == 100 && !UpdateManager.updateSteps.contains(FirmwareType.DECT)) {
                        Logger.log(Log.DEBUG, TAG, "progress dialog dismissed")
                        dismiss()
                    }
                }

            }

        })

        isCancelable = false

        // Checked after the observer is set up, so a dialog shown for a device or marker that
        // cannot update closes straight away.
        if (type == FirmwareType.BASE && DeviceEventHandler.isDeviceUpdatable.not())
            dismiss()

        if (type == FirmwareType.MARKER && DeviceEventHandler.isMarkerUpdatable.not())
            dismiss()


        return rootView
    }

    override fun onPause() {
        super.onPause()
        // Hands the bus back to the host on pause, re-registering and notifying it, which undoes
        // the unregister done in onResume.
        if (requireActivity() is MainActivity) {
                val a = (requireActivity() as MainActivity)
                a.registerBus()
                a.notifyBusOnResume()

        } else if ( requireActivity() is CaptureActivity){
            val a = (requireActivity() as CaptureActivity)
            a.registerBus()
            a.notifyBusOnResume()
        }
    }

    override fun onResume() {
        super.onResume()

        if (requireActivity() is MainActivity) {
            (requireActivity() as MainActivity).unregisterBusIfRegistered()
        } else if ( requireActivity() is CaptureActivity){
            (requireActivity() as CaptureActivity).unregisterBusIfRegistered()
        }
    }



    override fun onSaveInstanceState(outState: Bundle) {
        // Written before the super call so the value is in the bundle that gets saved.
        outState.putInt(BUNDLE_PROGRESS, progress)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
