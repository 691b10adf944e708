// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignIn (no sign-in service is rebuilt).
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    /**
     * The account the sign-in screen would return. Null signs nobody in; a test sets it to sign
     * someone in.
     */
    public static volatile GoogleSignInAccount account;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }
}
