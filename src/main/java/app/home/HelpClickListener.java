/*
 * Click listener that tells the home screen fragment to hide its tip; it holds only the fragment.
 */
package app.home;

import android.view.View;

public final class HelpClickListener implements View.OnClickListener {

    public final HomeScreenFragment fragment;

    @Override
    public final void onClick(View view) {
        HomeScreenFragment fragment = this.fragment;
        String tag = HomeScreenFragment.TAG;
        fragment.hideTip();
    }

    public HelpClickListener(HomeScreenFragment fragment) {
        this.fragment = fragment;
    }
}
