/*
 * Observer that reacts to a true value by showing a cancelable confirm dialog with the
 * direct-share-access title and a message that the option is limited, then resetting and
 * dismissing the share fragment. False values are ignored. The dialog is set up only through an
 * arguments bundle of string-resource descriptors and is shown in the activity's support fragment
 * manager.
 */
package app.share;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import app.dialog2.ConfirmDialogFragment;

import com.melvofen.android.R;

public final class ShareAccessDialogObserver implements Observer<Boolean> {
    public final DirectShareFragment fragment;

    @Override
    public final void onChanged(Boolean bool) {
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bool, "it");
        if (bool.booleanValue()) {
            DirectShareFragment fragment2 = this.fragment;
            // requireActivity throws when the fragment is detached, so a true value must only
            // arrive while the fragment is attached.
            FragmentActivity requireActivity = fragment2.requireActivity();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
            FragmentManager supportFragmentManager = requireActivity.getSupportFragmentManager();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "requireActivity().supportFragmentManager");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(supportFragmentManager, "$this$showSimpleDialog");
            ConfirmDialogFragment.StringDescriptor title = new ConfirmDialogFragment.StringDescriptor(Integer.valueOf(R.string.direct_share_access), null);
            ConfirmDialogFragment.StringDescriptor message = new ConfirmDialogFragment.StringDescriptor(Integer.valueOf(R.string.possibility_limited_by_adim), null);
            ConfirmDialogFragment.StringDescriptor positive = new ConfirmDialogFragment.StringDescriptor(Integer.valueOf(R.string.ok), null);
            // Arguments are set before showDialog: dialog id 0, the access title and limit
            // message, no negative button, a single OK positive button, and cancelable true.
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
            // Dismissal follows the dialog request, so a true value both shows the notice and
            // closes the share fragment.
            fragment2.resetAndDismiss();
        }
    }

    public ShareAccessDialogObserver(DirectShareFragment directShareFragment) {
        this.fragment = directShareFragment;
    }
}
