/*
 * Sends the introduction screen to the opposite flow: a user with an account goes to signup,
 * otherwise to login. It passes true as the second argument, where IntroToggleClickListener passes
 * false.
 */
package app.login;

import android.view.View;

import com.melvofen.android.login.IntroductionFragment;

public final class IntroSwitchClickListener implements View.OnClickListener {
    public final IntroductionFragment fragment;

    public IntroSwitchClickListener(IntroductionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        if (this.fragment.hasAccount) {
            IntroductionFragment.openSignUp(this.fragment, true);
        } else {
            IntroductionFragment.openLogin(this.fragment, true);
        }

    }
}
