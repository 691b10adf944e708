/*
 * Shows a dialog with a number picker for choosing a whole value from 1 to 180 and passes the
 * chosen value to a listener. onCreateDialog inflates the layout, wires both buttons to onClick
 * and sets up the picker, so it must run before any click. onClick reads picker.value only for the
 * done button and only while a listener is set, and onDestroy clears that listener.
 */
package app.dialog

import android.app.Dialog
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.melvofen.android.R
import androidx.core.content.ContextCompat

class CountDownTimerDialog : DialogFragment(), View.OnClickListener {
    interface OnTimeSelectedListener {
        fun onTimeSelected(value: Int)
    }

    lateinit var picker: NumberPicker
    var listener: OnTimeSelectedListener? = null
    lateinit var rootView: View

    override fun onClick(v: View) {
        when (v.id) {
            R.id.text_view_done -> {
                // With no listener set, the done button does nothing and the dialog stays open;
                // when one is set, the value is delivered before dismiss runs.
                if (listener != null) {
                    listener?.onTimeSelected(picker.value)
                    dismiss()
                }
            }
            R.id.text_view_cancel -> dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        rootView = LayoutInflater.from(activity).inflate(R.layout.count_down_timer_view, null)
        rootView.findViewById<View>(R.id.text_view_cancel)!!.setOnClickListener(this)
        rootView.findViewById<View>(R.id.text_view_done)!!.setOnClickListener(this)
        picker = rootView.findViewById(R.id.number_picker_count_down_timer)!!
        picker.minValue = 1
        // 60 * 3 gives an upper bound of 180; with wrapping off, scrolling stops at 1 and 180
        // instead of cycling around.
        picker.maxValue = 60 * 3
        picker.wrapSelectorWheel = false

        // Blocking descendant focus keeps the picker's inner text field from taking focus for
        // editing.
        picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        // Swap the picker's selection divider drawable through reflection
        val pickerFields = NumberPicker::class.java.declaredFields
        // Stops after the first field with that name; any listed exception is printed and the
        // picker keeps its default divider.
        for (pf in pickerFields) {
            if (pf.name == "mSelectionDivider") {
                pf.isAccessible = true
                try {
                    val colorDrawable = ContextCompat.getDrawable(activity!!, R.drawable.list_divider)
                    pf[picker] = colorDrawable
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                } catch (e: Resources.NotFoundException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
                break
            }
        }
        val builder = AlertDialog.Builder(requireActivity())
        return builder.setView(rootView).create()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (listener != null) {
            listener = null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmField
        val TAG = CountDownTimerDialog::class.java.name
    }
}
