/*
 * Opens the flow matching the fragment's account flag: login when the user has an account, signup
 * otherwise. It passes false where IntroSwitchClickListener passes true.
 */
package app.login;

import android.view.View;

import com.melvofen.android.login.IntroductionFragment;

public final class IntroToggleClickListener implements View.OnClickListener {
    public final IntroductionFragment fragment;

    public IntroToggleClickListener(IntroductionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        if (this.fragment.hasAccount) {
            IntroductionFragment.openLogin(this.fragment, false);
        } else {
            IntroductionFragment.openSignUp(this.fragment, false);
        }

    }
}
