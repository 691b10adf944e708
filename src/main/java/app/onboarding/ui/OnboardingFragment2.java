/*
 * Onboarding fragment whose three hooks all end in hiding itself: close and the observers' next
 * step hide it at once, while the next button moves forward a page until the last slide.
 */
package app.onboarding.ui;

import androidx.fragment.app.FragmentManager;

public final class OnboardingFragment2 extends OnboardingFragment {
    public static final OnboardingFragment2 EMPTY = null;
    public static final String TAG = OnboardingFragment2.class.getName();

    @Override
    public void onNavigateNext() {
        this.dismissOnboarding();
    }

    @Override
    public void onViewsReady() {
        int currentItem = this.getViewPager().getCurrentItem();
        // With five slides, pressing next on page 4 hides the fragment; on pages 0 to 3 it moves
        // forward one page with animation.
        if (currentItem == this.getPagerAdapter().slideCount - 1) {
            this.dismissOnboarding();
        } else {
            this.getViewPager().setCurrentItem(currentItem + 1);
        }
    }

    @Override
    public void onDataReady() {
        this.dismissOnboarding();
    }

    public final void dismissOnboarding() {
        FragmentManager fragmentManager = this.getParentFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding keeps the fragment attached to the parent manager rather than removing it.
        transaction.hide(this);
        transaction.commit();
    }
    @Override
    public void onViewDestroyed() {
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
