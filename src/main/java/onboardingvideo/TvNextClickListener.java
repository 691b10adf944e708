package onboardingvideo;

import android.view.View;

import com.melvofen.android.onboarding.video.OnboardingVideoBaseFragment;

/**
 * Next button of the video onboarding: moves to the next page, and on the last page ends the
 * onboarding.
 */
public final class TvNextClickListener implements View.OnClickListener {
    public final OnboardingVideoBaseFragment fragment;

    public TvNextClickListener(OnboardingVideoBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.currentPage >= fragment.pagerAdapter.pageCount - 1) {
            fragment.finishOnboarding();
        } else {
            fragment.viewPager.setCurrentItem(fragment.currentPage + 1);
        }
    }
}
