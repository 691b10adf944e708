/*
 * Makes the signup screen's back button act like the system back key on the hosting activity. The
 * click is ignored when the fragment has no activity.
 */
package app.login;

import android.view.View;

import androidx.activity.ComponentActivity;

import com.melvofen.android.login.SignupFragment;

public final class SignupBackClickListener implements View.OnClickListener {
    public final SignupFragment fragment;

    public SignupBackClickListener(SignupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        ComponentActivity activity = this.fragment.getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
