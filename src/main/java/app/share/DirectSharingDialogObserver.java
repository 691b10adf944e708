/*
 * Observer that reacts to a true value by showing a cancelable confirm dialog reporting that the
 * project was shared, then resetting and dismissing the share fragment. False values are ignored.
 * The dialog's title, message and single OK button come from string-resource descriptors placed in
 * its arguments bundle, and it is shown in the activity's support fragment manager.
 */
package app.share;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import app.dialog2.ConfirmDialogFragment;

import com.melvofen.android.R;

public final class DirectSharingDialogObserver implements Observer<Boolean> {
    public final DirectShareFragment fragment;

    @Override
    public final void onChanged(Boolean bool) {
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bool, "it");
        if (bool.booleanValue()) {
            DirectShareFragment fragment2 = this.fragment;
            // requireActivity throws when the fragment is detached, so this must run while the
            // fragment is attached.
            FragmentActivity requireActivity = fragment2.requireActivity();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
            FragmentManager supportFragmentManager = requireActivity.getSupportFragmentManager();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "requireActivity().supportFragmentManager");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(supportFragmentManager, "$this$showSimpleDialog");
            ConfirmDialogFragment.StringDescriptor title = new ConfirmDialogFragment.StringDescriptor(Integer.valueOf(R.string.direct_sharing), null);
            ConfirmDialogFragment.StringDescriptor message = new ConfirmDialogFragment.StringDescriptor(Integer.valueOf(R.string.project_successfully_shared), null);
            ConfirmDialogFragment.StringDescriptor positive = new ConfirmDialogFragment.StringDescriptor(Integer.valueOf(R.string.ok), null);
            // Arguments go in before showDialog: dialog id 0, the direct-sharing title, the
            // success message, no negative button, OK as the positive button, and cancelable true.
            ConfirmDialogFragment dialog = new ConfirmDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(ConfirmDialogFragment.EXTRA_DIALOG_ID, 0);
            bundle.putParcelable(ConfirmDialogFragment.EXTRA_TITLE, title);
            bundle.putParcelable(ConfirmDialogFragment.EXTRA_MESSAGE, message);
            bundle.putParcelable(ConfirmDialogFragment.EXTRA_NEGATIVE_BUTTON, null);
            bundle.putParcelable(ConfirmDialogFragment.EXTRA_POSITIVE_BUTTON, positive);
            bundle.putBoolean(ConfirmDialogFragment.EXTRA_CANCELABLE, true);
            dialog.setArguments(bundle);
            dialog.showDialog(supportFragmentManager);
            // The fragment is reset and dismissed only after the success dialog has been
            // requested, so both steps happen for every true value.
            this.fragment.resetAndDismiss();
        }
    }

    public DirectSharingDialogObserver(DirectShareFragment fragment2) {
        this.fragment = fragment2;
    }
}
