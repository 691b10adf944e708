/*
 * Handles a choice in the trim fragment's exit dialog. It keeps the fragment so it can reach
 * either the host activity's fragment manager or the static trim-and-close routine.
 */
package app.trim;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

public final class ConfirmExitListener implements DialogInterface.OnClickListener {
    public final TrimVideoFragment fragment;

    public ConfirmExitListener(TrimVideoFragment trimVideoFragment) {
        this.fragment = trimVideoFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The first button leaves the screen, any other applies the trim first
        if (i == 0) {
            // requireActivity throws IllegalStateException if the fragment is no longer attached
            // when the button is tapped.
            FragmentActivity activity = this.fragment.requireActivity();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
            // Popping the back stack leaves the trim screen with nothing applied.
            activity.getSupportFragmentManager().popBackStack();
            return;
        }
        TrimVideoFragment.applyTrimAndClose(this.fragment);
    }
}
