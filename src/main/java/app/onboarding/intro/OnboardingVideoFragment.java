package app.onboarding.intro;

import com.melvofen.android.onboarding.video.OnboardingVideoBaseFragment;

/**
 * The video onboarding opened from the capture screen's info icon, shown over the capture screen.
 */
public final class OnboardingVideoFragment extends OnboardingVideoBaseFragment {

    public static final String TAG = OnboardingVideoFragment.class.getName();

    @Override
    public void finishOnboarding() {
        // Ending onboarding removes the overlay and leaves the capture screen in place.
        getParentFragmentManager().beginTransaction().remove(this).commit();
    }
}
