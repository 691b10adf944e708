/*
 * Click listener that asks the home screen fragment to open the livestream onboarding. It holds
 * only the fragment it was built with.
 */
package app.home;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {

    public final HomeScreenFragment fragment;

    @Override
    public final void onClick(View view) {
        HomeScreenFragment fragment = this.fragment;
        String tag = HomeScreenFragment.TAG;
        fragment.openLivestreamOnboarding();
    }

    public DismissClickListener(HomeScreenFragment fragment) {
        this.fragment = fragment;
    }
}
