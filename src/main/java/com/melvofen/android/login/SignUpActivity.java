/*
 * Sign-up screen that relies on the base authentication activity for all behaviour and only
 * supplies its layout.
 */
package com.melvofen.android.login;

import android.os.Bundle;

import com.melvofen.android.R;

import app.login.AbstractAuthenticationActivity;

public final class SignUpActivity extends AbstractAuthenticationActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_activity);
    }
}
