/*
 * Shows a firmware-update success dialog that closes itself after five seconds unless the user
 * taps continue first. The firmware type travels in the arguments bundle as an enum ordinal:
 * setFirmwareType writes it and onCreateView reads it back, so setFirmwareType must run before the
 * dialog is shown. For LINK and LINK_DECT, tapping continue opens a LinkDialogFragment in the host
 * activity before dismissing, while other types just dismiss. The auto-dismiss job started by
 * showSuccess is cancelled when the view is destroyed.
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
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.dialog2.LinkDialogFragment
import com.melvofen.android.R
import com.melvofen.android.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FwUpdateSuccessfulDialogFragment : DialogFragment() {

    /**
     * Timer started by showSuccess, kept so that a repeat call or onDestroyView can cancel it.
     */
    private var dismissJob: Job? = null

    lateinit var fwType : FirmwareType

    companion object {

        val TAG: String = FwUpdateSuccessfulDialogFragment::class.java.simpleName

        /**
         * Returns the fragment registered under TAG only if it is this type, and null for any
         * other fragment or none.
         */
        fun find(fragmentManager: FragmentManager): FwUpdateSuccessfulDialogFragment? {
            val fragment: Fragment? = fragmentManager.findFragmentByTag(TAG)
            return if (fragment is FwUpdateSuccessfulDialogFragment) {
                return fragment
            } else {
                null
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val rootView = inflater.inflate(R.layout.dialog_fw_update_successful, container, false)

        // Bundle.getInt gives 0 for a missing key, so BASE is the fallback only when arguments
        // itself is null, and an ordinal out of range throws.
        fwType =  arguments?.getInt("firmwareType")?.let { FirmwareType.values()[it] } ?: FirmwareType.BASE

        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.requestFeature(Window.FEATURE_NO_TITLE)
        }

        rootView.findViewById<TextView>(R.id.text_continue)!!.setOnClickListener {
            if (fwType == FirmwareType.LINK || fwType == FirmwareType.LINK_DECT) {
                val requireActivity = requireActivity()
                val fragmentManager: FragmentManager = requireActivity.supportFragmentManager

                // Reuses a link dialog already in the manager instead of adding a second one.
                val linkDialog =
                    LinkDialogFragment.findDialog(fragmentManager) ?: LinkDialogFragment()
                linkDialog.showIfNotShown(fragmentManager)
                dismiss()
            } else {
                dismiss()
            }
        }


        return rootView
    }

    fun setFirmwareType(fwType : FirmwareType) {
        this.fwType = fwType
        val bundle = Bundle()
        bundle.putInt("firmwareType", fwType.ordinal)
        arguments = bundle
    }

    override fun onDestroyView() {
        dismissJob?.cancel()
        dismissJob = null
        super.onDestroyView()
    }

    fun showSuccess(fragmentManager: FragmentManager) {
        val fragment = find(fragmentManager)
        // A found fragment with a live dialog counts as already showing, so a second call neither
        // shows again nor restarts the timer.
        if (fragment?.dialog != null) {
            // dialog already shown
        } else {
            show(fragmentManager, TAG)
            dismissJob?.cancel()
            // Runs on the main thread because dismissing touches the UI, and allows state loss
            // since the dialog may close after the activity has saved its state.
            dismissJob = GlobalScope.launch(Dispatchers.Main) {
                delay(5000)
                Logger.log(Log.DEBUG, TAG, "dismissing dialog")
               dismissAllowingStateLoss()
            }

        }
    }

}
