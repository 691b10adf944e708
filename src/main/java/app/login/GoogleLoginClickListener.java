/*
 * Starts Google sign-in from the introduction screen, forcing account creation only when the
 * fragment says the user has no account. With a view attached, it resets the shared token state,
 * shows the login form and fetches the server time, whose callback launches Google sign-in.
 * Otherwise the click does nothing.
 */
package app.login;

import android.view.View;

import app.capture.internal.LogConcat;

import com.melvofen.android.login.IntroductionFragment;
import com.melvofen.android.utils.TimeClient;

public final class GoogleLoginClickListener implements View.OnClickListener {
    public final IntroductionFragment fragment;

    public GoogleLoginClickListener(IntroductionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        boolean forceCreateIfMissing = !this.fragment.hasAccount;
        LogConcat.logConcatenated("loginWithGoogle, forceCreateIfMissing = ", forceCreateIfMissing, 3, "GoogleAuthenticator");
        SignInHost host = GoogleAuthenticator.view;
        if (host != null) {
            GoogleAuthenticator.forceCreate = forceCreateIfMissing;
            GoogleAuthenticator.pendingApiToken = null;
            GoogleAuthenticator.idToken = null;
            host.showLoginForm();
            TimeClient.INSTANCE.fetchTime().enqueue(GoogleAuthenticator.tokenCallback);
        }

    }
}
