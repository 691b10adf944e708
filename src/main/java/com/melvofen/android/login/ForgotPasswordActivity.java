/*
 * Authentication screen that runs the base activity's setup and then shows the
 * forgot_password_activity layout.
 */
package com.melvofen.android.login;

import android.os.Bundle;

import com.melvofen.android.R;

import app.login.AbstractAuthenticationActivity;

public final class ForgotPasswordActivity extends AbstractAuthenticationActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password_activity);
    }
}
