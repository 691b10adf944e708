/*
 * Submits the signup form when the keyboard's Done action fires. Returning true marks that action
 * as consumed; any other action returns false, so default handling continues.
 */
package app.login;

import android.view.KeyEvent;
import android.widget.TextView;

import com.melvofen.android.login.SignupFragment;

public final class SignupEditorActionListener implements TextView.OnEditorActionListener {
    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 6 is EditorInfo.IME_ACTION_DONE
        if (actionId != 6) {
            return false;
        } else {
            this.fragment.attemptSignup();
            return true;
        }
    }

    public final SignupFragment fragment;

    public SignupEditorActionListener(SignupFragment fragment) {
        this.fragment = fragment;
    }
}
