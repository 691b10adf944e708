/*
 * Click listener that makes the home screen fragment show the recording onboarding again.
 */
package app.home;

import android.view.View;

public final class ResetClickListener implements View.OnClickListener {

    public final HomeScreenFragment fragment;

    @Override
    public final void onClick(View view) {
        this.fragment.showRecordingOnboarding();

    }

    public ResetClickListener(HomeScreenFragment fragment) {
        this.fragment = fragment;
    }
}
