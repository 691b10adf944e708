package onboardingvideo;

import android.view.View;

import com.melvofen.android.onboarding.video.OnboardingVideoBaseFragment;

/**
 * Skip button of the video onboarding: ends the onboarding at once.
 */
public final class AppConfig implements View.OnClickListener {
    public final OnboardingVideoBaseFragment fragment;

    public AppConfig(OnboardingVideoBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.finishOnboarding();
    }
}
