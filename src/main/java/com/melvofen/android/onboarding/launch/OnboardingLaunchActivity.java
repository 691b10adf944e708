/*
 * Activity that only sets the onboarding launch layout as its content.
 */
package com.melvofen.android.onboarding.launch;

import android.os.Bundle;

import com.melvofen.android.R;

import app.activity.BaseActivity;

public final class OnboardingLaunchActivity extends BaseActivity {
    /**
     * Intent extra key built from the simple class name:
     * "OnboardingLaunchActivity_EXTRA_FIRST_INTRO".
     */
    public static final String EXTRA_FIRST_INTRO =
        OnboardingLaunchActivity.class.getSimpleName() + "_EXTRA_FIRST_INTRO";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_launch);
    }
}
