/*
 * Starts the capture screen from the home screen and, on the first recording click, also shows the
 * recording onboarding. The first-click check reads a preference through the fragment's
 * PanelViewModel before the activity is launched.
 */
package app.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melvofen.android.R;
import com.melvofen.android.capture.ui.CaptureActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

public final class CaptureStartListener implements View.OnClickListener {

    public final HomeScreenFragment fragment;

    @Override
    public final void onClick(View view) {
        HomeScreenFragment fragment = this.fragment;
        String tag = HomeScreenFragment.TAG;
        PanelViewModel viewModel = fragment.getViewModel();
        Context ctx = this.fragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(ctx, "requireContext()");
        Objects.requireNonNull(viewModel);
        // A missing key counts as false, so firstClick is true until the preference stores true;
        // this listener only reads the key.
        boolean firstClick = !viewModel.getPrefs().getBoolean(ctx.getString(R.string.first_click_recording_key), false);
        Activity activity2 = this.fragment.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity2, "requireActivity()");
        Intent intent = new Intent(activity2, CaptureActivity.class);
        intent.addFlags(67108864);
        // The onboarding is requested only after startActivity, so the capture activity is
        // launched whether or not onboarding follows.
        activity2.startActivity(intent);
        if (firstClick) {
            this.fragment.showRecordingOnboarding();

        }
    }

    public CaptureStartListener(HomeScreenFragment fragment) {
        this.fragment = fragment;
    }
}
