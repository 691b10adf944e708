/*
 * Onboarding fragment that ends the flow as soon as data is ready, and otherwise either finishes
 * or steps the pager forward when views are ready; its other hooks do nothing.
 */
package com.melvofen.android.onboarding.launch;

import app.onboarding.ui.OnboardingFragment;

public final class OnboardingRobotMain extends OnboardingFragment {
    @Override
    public void onDataReady() {
        finishOnboarding();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onNavigateNext() {
    }

    @Override
    public void onViewDestroyed() {
    }

    @Override
    public void onViewsReady() {
        // With slideCount 3, item 2 is the last one and finishes, while item 1 moves on to item 2.
        boolean isLast = this.getViewPager().getCurrentItem() == this.getPagerAdapter().slideCount - 1;
        if(isLast) {
            finishOnboarding();
        } else {
            this.getViewPager().setCurrentItem(this.getViewPager().getCurrentItem() + 1);
        }
    }
}
