/*
 * Forwards every click, whichever view is passed in, to the fragment's onViewsReady callback.
 */
package app.onboarding.ui;

import android.view.View;

public final class NextClickListener implements View.OnClickListener {
    public final OnboardingFragment fragment;

    public NextClickListener(OnboardingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        this.fragment.onViewsReady();
    }
}
