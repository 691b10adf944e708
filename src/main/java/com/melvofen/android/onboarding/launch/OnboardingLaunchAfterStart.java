/*
 * Onboarding page fragment that moves the shared ViewPager2 forward one page when Next is tapped
 * and ends onboarding on the last page. Skip ends onboarding from any page.
 */
package com.melvofen.android.onboarding.launch;

import androidx.viewpager2.widget.ViewPager2;

import app.common.core.onboarding.base.BaseOnboardingFragment;

public final class OnboardingLaunchAfterStart extends BaseOnboardingFragment {
    private static final String TAG = OnboardingLaunchAfterStart.class.getName();

    @Override
    public void initListeners() {}

    @Override
    public void initViews() {}

    @Override
    public void onNextClicked() {
        int currentItem = getViewPager().getCurrentItem();
        // With pageCount 3, item 2 is the last page and finishes onboarding, while item 1 moves on
        // to item 2.
        if (currentItem == getPagerAdapter().pageCount - 1) {
            finishOnboarding();
        } else {
            ViewPager2 pager = getViewPager();
            pager.setCurrentItem(currentItem + 1);
        }
    }

    @Override
    public void onSkipClicked() {
        finishOnboarding();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
