/*
 * Submits the signup form on button click, through the same attemptSignup call that the keyboard
 * Done action uses.
 */
package app.login;

import android.view.View;

import com.melvofen.android.login.SignupFragment;

public final class SignupSubmitClickListener implements View.OnClickListener {
    public SignupSubmitClickListener(SignupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        this.fragment.attemptSignup();
    }

    public final SignupFragment fragment;
}
