// Stand-in for Google Play services' com.google.android.gms.auth.api.Auth (no sign-in service is rebuilt).
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public final class Auth {
    /** The sign-in screen's answer is the account its result data carries (GoogleSignIn.resultFor), or none. */
    public static final GoogleSignInApi GoogleSignInApi = data -> data == null ? null : new GoogleSignInResult(GoogleSignIn.accountIn(data));

    private Auth() {
    }
}
