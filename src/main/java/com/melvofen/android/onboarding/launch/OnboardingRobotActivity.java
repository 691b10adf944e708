/*
 * Activity that shows the robot onboarding layout after base setup and exposes extraFirstIntro, a
 * key string prefixed with the class name so it cannot collide with another class's keys.
 */
package com.melvofen.android.onboarding.launch;

import android.os.Bundle;

import app.activity.BaseActivity;

import com.melvofen.android.R;


public final class OnboardingRobotActivity extends BaseActivity {
    public static final OnboardingRobotActivity companion = null;
    public static final String extraFirstIntro = OnboardingRobotActivity.class.getName() + "_EXTRA_FIRST_INTRO";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_robot);
    }
}
