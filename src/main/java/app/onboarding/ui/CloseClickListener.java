/*
 * Forwards every click, whichever view is passed in, to the fragment's onDataReady callback.
 */
package app.onboarding.ui;

import android.view.View;

public final class CloseClickListener implements View.OnClickListener {
    public final OnboardingFragment fragment;

    public CloseClickListener(OnboardingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        this.fragment.onDataReady();
    }
}
