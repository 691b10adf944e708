/*
 * Shows a one-button connection-error dialog over the fragment's host activity when the observed
 * Boolean becomes true; false does nothing. Title, message and button text are passed as string
 * resource ids inside StringDescriptor parcelables in the dialog's argument Bundle. Unlike the
 * access and success handlers, it leaves the fragment's filters as they are.
 */
package app.groups;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import app.dialog2.ConfirmDialogFragment;
import app.dialog2.ConfirmDialogFragment.StringDescriptor;

import com.melvofen.android.R;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectionErrorObserver implements Observer {
    /**
     * Fragment whose host activity's fragment manager shows the dialog.
     */
    public final ShareGroupFragment fragment;

    public ConnectionErrorObserver(ShareGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object obj) {
        // The cast fails with ClassCastException if the LiveData carries anything but a Boolean.
        Boolean bool = (Boolean) obj;
        // A null value throws here rather than being treated as false.
        Intrinsics.checkNotNullExpressionValue(bool, "it");
        if (bool.booleanValue()) {
            ShareGroupFragment shareGroupFragment = this.fragment;
            // requireActivity throws IllegalStateException if the fragment is detached, so the
            // observer must only fire while it is attached.
            FragmentActivity requireActivity = shareGroupFragment.requireActivity();
            Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
            FragmentManager supportFragmentManager = requireActivity.getSupportFragmentManager();
            Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "requireActivity().supportFragmentManager");
            Intrinsics.checkNotNullParameter(supportFragmentManager, "$this$showSimpleDialog");
            // The title and message are resource ids; the literal-string half of each descriptor
            // is null.
            StringDescriptor stringDescriptor = new StringDescriptor(Integer.valueOf(R.string.connection_error_title), null);
            StringDescriptor stringDescriptor2 = new StringDescriptor(Integer.valueOf(R.string.melvofen_requires_internet_connection), null);
            StringDescriptor stringDescriptor3 = new StringDescriptor(Integer.valueOf(R.string.ok), null);
            ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
            Bundle bundle = new Bundle();
            // Dialog id 0 is passed, and the negative button entry below is null, so OK is the
            // only button text given.
            bundle.putInt(ConfirmDialogFragment.EXTRA_DIALOG_ID, 0);
            bundle.putParcelable(ConfirmDialogFragment.EXTRA_TITLE, stringDescriptor);
            bundle.putParcelable(ConfirmDialogFragment.EXTRA_MESSAGE, stringDescriptor2);
            bundle.putParcelable(ConfirmDialogFragment.EXTRA_NEGATIVE_BUTTON, null);
            bundle.putParcelable(ConfirmDialogFragment.EXTRA_POSITIVE_BUTTON, stringDescriptor3);
            bundle.putBoolean(ConfirmDialogFragment.EXTRA_CANCELABLE, true);
            // Arguments are set on the new fragment before it is shown.
            confirmDialogFragment.setArguments(bundle);
            confirmDialogFragment.showDialog(supportFragmentManager);
        }
    }
}
