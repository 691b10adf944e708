/*
 * Builds an AlertDialog that shows a single-choice list, configured entirely from the fragment
 * arguments: a title, a list of item strings, the index to preselect, and an optional serialized
 * callback. Tapping an item hands its index to that callback and then dismisses the dialog. The
 * cancel button only dismisses.
 */
package app.dialog2

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.melvofen.android.R

class SingleChoiceDialogFragment : DialogFragment() {
    object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    class SingleChoiceListener(
        private val listener: ((Int) -> Unit)? = null
    ) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            listener?.invoke(which)
            dialog.dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no arguments there is nothing to list, so the plain DialogFragment dialog is
        // returned instead.
        if (arguments == null) return super.onCreateDialog(savedInstanceState)
        val builder =
            AlertDialog.Builder(requireActivity(), theme)
        val title = arguments?.getString(EXTRA_TITLE) ?: ""
        builder.setTitle(title)
        val items = arguments?.getStringArrayList(EXTRA_ITEMS) ?: arrayListOf<String>()
        val itemsArray = items.toTypedArray()
        // Bundle.getInt yields 0 for a missing key, so the first item is preselected by default.
        val checkedItem = arguments?.getInt(EXTRA_CHECKED_ITEM) ?: 0
        // If the stored value is missing or not a function, the callback stays null and a
        // selection only dismisses the dialog.
        val onSubmitAction = try {
            arguments?.getSerializable(EXTRA_ON_SELECT_ACTION) as? ((Int) -> Unit)
        } catch (e: ClassCastException) {
            null
        }
        builder.setSingleChoiceItems(
            itemsArray,
            checkedItem,
            SingleChoiceListener(onSubmitAction)
        )
        builder.setNegativeButton(requireContext().getString(R.string.cancel), DismissListener)
        return builder.create()
    }

    @Override
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        val className: String = SingleChoiceDialogFragment::class.java.name
        /**
         * Each key is the fully qualified class name plus a suffix, for example the title key ends
         * in ".EXTRA_TITLE".
         */
        val EXTRA_TITLE: String = className + ".EXTRA_TITLE"
        val EXTRA_ITEMS: String = className + ".EXTRA_ITEMS"
        val EXTRA_CHECKED_ITEM: String = className + ".EXTRA_CHECKED_ITEM"
        val EXTRA_ON_SELECT_ACTION: String = className + ".EXTRA_ON_SELECT_ACTION"
    }
}
