/*
 * Shows a server-supplied error text in a one-button dialog titled with the generic error string,
 * then resets the fragment's filters. Unlike the Boolean observers, it reacts to a String value:
 * null or empty text shows nothing. The text is put into the dialog as a literal string, not a
 * resource id, so it is displayed exactly as received.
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

public final class ErrorMessageObserver implements Observer {
    /**
     * Fragment providing the host activity and the filters to reset.
     */
    public final ShareGroupFragment fragment;

    public ErrorMessageObserver(ShareGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object obj) {
        // The LiveData value may be null; the check below handles that before any use.
        String str = (String) obj;
        // Both null and "" skip the dialog; a text of a single space would still be shown.
        if (!(str == null || str.length() == 0)) {
            ShareGroupFragment shareGroupFragment = this.fragment;
            // requireActivity throws IllegalStateException if the fragment is detached at the time
            // the value arrives.
            FragmentActivity requireActivity = shareGroupFragment.requireActivity();
            Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
            FragmentManager supportFragmentManager = requireActivity.getSupportFragmentManager();
            Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "requireActivity().supportFragmentManager");
            Intrinsics.checkNotNullParameter(supportFragmentManager, "$this$showSimpleDialog");
            Intrinsics.checkNotNullParameter(str, "text");
            StringDescriptor stringDescriptor = new StringDescriptor(Integer.valueOf(R.string.error), null);
            Intrinsics.checkNotNullParameter(str, "message");
            Intrinsics.checkNotNullParameter(str, "string");
            // The message descriptor has a null resource id and carries the raw text, so no
            // resource lookup happens for it.
            StringDescriptor stringDescriptor2 = new StringDescriptor(null, str);
            StringDescriptor stringDescriptor3 = new StringDescriptor(Integer.valueOf(R.string.ok), null);
            ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
            Bundle bundle = new Bundle();
            // Dialog id 0 with only a positive OK button; the dialog is cancelable.
            bundle.putInt(ConfirmDialogFragment.EXTRA_DIALOG_ID, 0);
            bundle.putParcelable(ConfirmDialogFragment.EXTRA_TITLE, stringDescriptor);
            bundle.putParcelable(ConfirmDialogFragment.EXTRA_MESSAGE, stringDescriptor2);
            bundle.putParcelable(ConfirmDialogFragment.EXTRA_NEGATIVE_BUTTON, null);
            bundle.putParcelable(ConfirmDialogFragment.EXTRA_POSITIVE_BUTTON, stringDescriptor3);
            bundle.putBoolean(ConfirmDialogFragment.EXTRA_CANCELABLE, true);
            confirmDialogFragment.setArguments(bundle);
            confirmDialogFragment.showDialog(supportFragmentManager);
            // Filters are reset right after the dialog is handed to the fragment manager.
            shareGroupFragment.resetFilters();
        }
    }
}
