/*
 * Ends video onboarding by finishing the hosting activity, and otherwise keeps the base fragment's
 * teardown with an empty release hook.
 */
package com.melvofen.android.onboarding.video;

public final class OnboardingVideoHomeScreenFragment extends OnboardingVideoBaseFragment {
    @Override
    public void finishOnboarding() {
        this.requireActivity().finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void releaseResources() {
    }
}
