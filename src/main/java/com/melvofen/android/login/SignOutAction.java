/*
 * Callback run from the login controller's dialogs. It builds a Google Sign-In client asking for
 * email, profile and an ID token for the server client ID. It then signs out and, if asked,
 * finishes the activity of the controller's current host. It returns Unit to satisfy Function0.
 */
package com.melvofen.android.login;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.melvofen.android.R;
import com.melvofen.android.MelvofenCapture;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import app.login.SignInHost;

// Dialog callback: signs out of Google and optionally closes the host activity
public final class SignOutAction extends Lambda implements Function0 {
    /**
     * Set per dialog by LoginController.showDialog and fixed for the callback's lifetime.
     */
    public final boolean finishActivity;

    @Override
    public Object invoke() {
        GoogleSignInClient client = GoogleSignIn.getClient(MelvofenCapture.getInstance(),
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestProfile()
                .requestIdToken(MelvofenCapture.getInstance().getString(R.string.SERVER_OAUTH_CLIENT_ID)).build());
        // The sign-out is not awaited, so the activity may finish before it completes.
        client.signOut();
        // The host is read at click time, so the activity closed is whichever screen is attached
        // then.
        if (this.finishActivity) {
            SignInHost host = LoginController.loginView;
            if (host != null) {
                Activity activity = host.getHostActivity();
                if (activity != null) {
                    activity.finish();
                }

            }
        }

        return Unit.INSTANCE;
    }

    public SignOutAction(boolean finishActivity) {
        // An arity of 0 matches the no-argument Function0 contract.
        super(0);
        this.finishActivity = finishActivity;
    }
}
