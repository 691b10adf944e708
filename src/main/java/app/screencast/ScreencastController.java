/*
 * Shows and hides fragments and opens the screencast dialog. Views are kept as untyped Object
 * fields and are only cast where used. The int constructor sets no fields, leaving them all null.
 */
package app.screencast;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.capture.CaptureFragment;
import app.capture3.MCFragment;

import com.melvofen.android.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

public class ScreencastController {

    public ScreencastController(ConstraintLayout rootView, ImageView imageView, ImageView imageView2, TextView firstText, TextView screencastDialog, TextView titleText) {

        this.firstText = firstText;
        this.firstImage = imageView;
        this.rootView = rootView;
        this.secondImage = imageView2;
        this.screencastDialog = screencastDialog;
        this.titleText = titleText;
    }

    public ScreencastController(int layoutId){}

    /**
     * Hides only on phones, judged by the isTablet resource, and only if the fragment is added and
     * visible; otherwise the transaction is left unchanged.
     */
    public void hideIfNotTablet(Context context, FragmentTransaction fragmentTransaction, Fragment fragment) {
        if (!context.getResources().getBoolean(R.bool.isTablet) &&
                fragment != null && fragment.isAdded() && fragment.isVisible()) {
            fragmentTransaction.hide(fragment);
        }
    }

    public void addFragment(FragmentTransaction fragmentTransaction, Fragment fragment) {
        fragmentTransaction.show(fragment);
    }

    public Object firstImage;
    public Object firstText;
    public Object secondImage;
    public Object screencastDialog;
    public Object titleText;

    public Object rootView;

    public Fragment currentFragment;
    public Object multiCameraOnboarding;
    public Object screencastOnboarding;

    /**
     * The dialog fragment is created on first use and then reused, with its arguments replaced on
     * each call. It is shown through the activity's support fragment manager under MCFragment.TAG.
     */
    public void showScreencastDialog(CaptureFragment fragment, boolean showAtTakeScreen) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");

        FragmentActivity parentActivity = fragment.requireActivity();

        Intrinsics.checkNotNullExpressionValue(parentActivity, "fragment.requireActivity()");
        FragmentManager fragmentManager = parentActivity.getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "fragment.requireActivity().supportFragmentManager");

        if ((MCFragment) screencastDialog == null) {
            Objects.requireNonNull(MCFragment.Companion);
            screencastDialog = new MCFragment();

            ((MCFragment) screencastDialog).setTargetFragment(fragment, 0);
        }

        Bundle args = new Bundle();
        // This flag tells the dialog whether it was opened from the take screen.
        args.putBoolean("MCFragment:argScreencast", showAtTakeScreen);
        if (screencastDialog != null)
            ((MCFragment) screencastDialog).setArguments(args);

        if (screencastDialog != null) {
            Objects.requireNonNull(MCFragment.Companion);
            DialogFragment dialogSure = (MCFragment) screencastDialog;
            dialogSure.show(fragmentManager, MCFragment.TAG);
        }
    }

}
