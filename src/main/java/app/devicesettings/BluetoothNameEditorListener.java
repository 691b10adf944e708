/*
 * Handles the name field's editor action: for the action id the dialog requests, it submits the
 * name when text follows the prefix.
 */
package app.devicesettings;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

public final class BluetoothNameEditorListener implements TextView.OnEditorActionListener {
    public final EditText editText;
    public final BluetoothNameDialogFragment dialog;

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean result = false;
        if (actionId == 6) {
            // Submit only when something was typed after the nine-character prefix
            if (this.editText.getText().length() - 9 != 0) {
                result = true;
            }

            if (result) {
                BluetoothNameDialogFragment.submitName(this.dialog);
            }

            // The result is flipped after deciding. A submit returns false and leaves default
            // handling to run, while a bare prefix (9 minus 9 is 0) returns true and consumes the
            // action. For example, MELVOFEN_AB gives 11 minus 9 = 2, so it submits and returns
            // false.
            result ^= true;
        }
        return result;
    }

    public BluetoothNameEditorListener(EditText nameEditText, BluetoothNameDialogFragment dialog) {
        this.editText = nameEditText;
        this.dialog = dialog;
    }
}
