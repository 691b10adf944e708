/*
 * Opens the SSO login activity from the introduction screen without any extras. Nothing happens
 * while the fragment is detached and getActivity returns null.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melvofen.android.login.IntroductionFragment;
import com.melvofen.android.login.sso.LoginSSOActivity;

public final class SsoLoginClickListener implements View.OnClickListener {
    public SsoLoginClickListener(IntroductionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        Activity activity = this.fragment.getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, LoginSSOActivity.class);
            activity.startActivity(intent);
        }
    }

    public final IntroductionFragment fragment;
}
