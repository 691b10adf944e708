package onboardingvideo;

import androidx.viewpager2.widget.ViewPager2;

import com.melvofen.android.onboarding.video.OnboardingVideoBaseFragment;

/**
 * Keeps the fragment's currentPage, dots and next button in step with the pager.
 */
public final class PageChangeListener extends ViewPager2.OnPageChangeCallback {
    public final OnboardingVideoBaseFragment fragment;

    public PageChangeListener(OnboardingVideoBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        fragment.currentPage = position;
        fragment.updateNextButton();
    }
}
