/*
 * Handles the keyboard action on the API URL text field: when the done action arrives and the
 * field is not empty, the typed text goes to ApiUrlView.requestApiUrlSwitch, which asks the user
 * to confirm before anything changes.
 */
package app.apiurl;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class ApiUrlEditorActionListener implements TextView.OnEditorActionListener {
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 6 is EditorInfo.IME_ACTION_DONE
        if (actionId == 6) {
            EditText editApiUrl = this.editApiUrl;
            Intrinsics.checkNotNullExpressionValue(editApiUrl, "editApiUrl");
            CharSequence text = editApiUrl.getText();
            Intrinsics.checkNotNullExpressionValue(text, "editApiUrl.text");
            boolean notEmpty = text.length() > 0;
            if (notEmpty) {
                ApiUrlView.requestApiUrlSwitch(owner, editApiUrl.getText().toString());
            }
        }

        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs, even after a switch was requested.
        return false;
    }
    public final EditText editApiUrl;
    public final ApiUrlView owner;
    public ApiUrlEditorActionListener(ApiUrlView owner, EditText editApiUrl) {
        this.owner = owner;
        this.editApiUrl = editApiUrl;
    }
}
