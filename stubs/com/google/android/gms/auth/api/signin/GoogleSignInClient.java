// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInClient (no sign-in service is rebuilt).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    /** The sign-in intent's extra naming the server client id an ID token is asked for. */
    static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /** The intent that would open the sign-in screen; its result is read by Auth.GoogleSignInApi. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(context.getPackageName())
                .putExtra(EXTRA_SERVER_CLIENT_ID, options.serverClientId);
    }

    public Task<Void> signOut() {
        return Task.completed(null);
    }
}
