/*
 * Sign-in screen that builds on the authentication base activity and only adds the
 * login_sso_activity layout once base creation has run.
 */
package com.melvofen.android.login.sso;

import android.os.Bundle;

import app.login.AbstractAuthenticationActivity;

import com.melvofen.android.R;

public final class LoginSSOActivity extends AbstractAuthenticationActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_sso_activity);
    }
}
