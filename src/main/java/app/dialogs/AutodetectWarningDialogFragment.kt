/*
 * Builds a warning alert whose OK button runs a callback passed in the fragment's arguments under
 * "ARG_POSITIVE_CLICK" and whose Cancel button has no handler of its own.
 */
package app.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.melvofen.android.R

class AutodetectWarningDialogFragment : BaseDialogFragment() {
    private var positiveAction: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        try {
            // If the argument is absent or the cast fails, positiveAction stays null and OK only
            // closes the dialog.
            arguments?.let {
                positiveAction = it.getSerializable("ARG_POSITIVE_CLICK") as (() -> Unit)?
            }
        } catch (e: ClassCastException) {
            //ignore
        }

        return AlertDialog.Builder(requireContext(), theme)
            .setTitle(R.string.title_warning)
            .setMessage(R.string.message_dect_region_autodetection_off)
            .setPositiveButton(R.string.button_ok) { dialog: DialogInterface?, which: Int ->
                positiveAction?.invoke()
            }
            .setNegativeButton(R.string.button_cancel, null)
            .create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onReleaseResources() {

    }

    companion object {
        /**
         * TAG is the fully qualified class name, for use as the fragment tag.
         */
        @JvmField
        val TAG: String = AutodetectWarningDialogFragment::class.java.name
    }
}
