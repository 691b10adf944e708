/*
 * Plain AppCompat host activity for the video onboarding flow that only inflates the
 * activity_onboarding_video layout when it is created.
 */
package com.melvofen.android.onboarding.video;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melvofen.android.R;

public final class OnboardingVideoActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_onboarding_video);
    }
}
