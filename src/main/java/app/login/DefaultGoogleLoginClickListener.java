/*
 * Starts Google sign-in with account creation always forced. With a view attached, it resets the
 * shared token state in GoogleAuthenticator, shows the login form and fetches the server time.
 * That request's callback then opens the Google sign-in screen.
 */
package app.login;

import android.view.View;

import app.capture.internal.LogConcat;

import com.melvofen.android.utils.TimeClient;

public final class DefaultGoogleLoginClickListener implements View.OnClickListener {
    public static final DefaultGoogleLoginClickListener INSTANCE = new DefaultGoogleLoginClickListener();

    @Override
    public final void onClick(View it) {
        boolean forceCreateIfMissing = true;
        LogConcat.logConcatenated("loginWithGoogle, forceCreateIfMissing = ", forceCreateIfMissing, 3, "GoogleAuthenticator");
        // Without an attached view the click does nothing, and no pending state is recorded.
        SignInHost host = GoogleAuthenticator.view;
        if (host != null) {
            GoogleAuthenticator.forceCreate = true;
            GoogleAuthenticator.pendingApiToken = null;
            GoogleAuthenticator.idToken = null;
            host.showLoginForm();
            TimeClient.INSTANCE.fetchTime().enqueue(GoogleAuthenticator.tokenCallback);
        }

    }
}
