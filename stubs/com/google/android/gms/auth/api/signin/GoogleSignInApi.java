// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInApi (no sign-in service is rebuilt).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public interface GoogleSignInApi {
    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
