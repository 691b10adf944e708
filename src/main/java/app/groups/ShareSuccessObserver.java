/*
 * Shows a one-button dialog confirming that the project was added to the chosen group, using the
 * group name kept in the view model, then resets the fragment's filters. It acts only when the
 * observed Boolean is true. The message is formatted here into a literal string and passed as
 * such, while the title and OK text are resource ids, all packed in the dialog's argument Bundle.
 */
package app.groups;

import android.os.Bundle;

import app.dialog2.ConfirmDialogFragment;
import app.dialog2.ConfirmDialogFragment.StringDescriptor;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import com.melvofen.android.R;

import kotlin.jvm.internal.Intrinsics;

public final class ShareSuccessObserver implements Observer {
    /**
     * Fragment that provides the view model, resources and host activity.
     */
    public final ShareGroupFragment fragment;

    public ShareSuccessObserver(ShareGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object obj) {
        Boolean bool = (Boolean) obj;
        // A null value throws here rather than skipping the dialog.
        Intrinsics.checkNotNullExpressionValue(bool, "it");
        if (bool.booleanValue()) {
            ShareGroupFragment shareGroupFragment = this.fragment;
            // The name is set when a group is chosen and is null when no listed group matched that
            // id.
            String groupName = shareGroupFragment.getViewModel().selectedGroupName;
            if (groupName == null) {
                // An empty name is put into the text rather than "null"; e.g. "Design" fills the
                // placeholder as "Design".
                groupName = "";
            }
            // getString formats with the fragment's resources and throws IllegalStateException if
            // the fragment is not attached.
            String string = shareGroupFragment.getString(R.string.project_successfully_added, groupName);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.proje…ssfully_added, groupName)");
            FragmentActivity requireActivity = shareGroupFragment.requireActivity();
            Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
            FragmentManager supportFragmentManager = requireActivity.getSupportFragmentManager();
            Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "requireActivity().supportFragmentManager");
            Intrinsics.checkNotNullParameter(supportFragmentManager, "$this$showSimpleDialog");
            Intrinsics.checkNotNullParameter(string, "text");
            StringDescriptor stringDescriptor = new StringDescriptor(Integer.valueOf(R.string.group_sharing), null);
            Intrinsics.checkNotNullParameter(string, "message");
            Intrinsics.checkNotNullParameter(string, "string");
            // Null resource id with the formatted text, so the message is shown as built here.
            StringDescriptor stringDescriptor2 = new StringDescriptor(null, string);
            StringDescriptor stringDescriptor3 = new StringDescriptor(Integer.valueOf(R.string.ok), null);
            ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
            Bundle bundle = new Bundle();
            // Dialog id 0, no negative text, OK as the positive button, cancelable.
            bundle.putInt(ConfirmDialogFragment.EXTRA_DIALOG_ID, 0);
            bundle.putParcelable(ConfirmDialogFragment.EXTRA_TITLE, stringDescriptor);
            bundle.putParcelable(ConfirmDialogFragment.EXTRA_MESSAGE, stringDescriptor2);
            bundle.putParcelable(ConfirmDialogFragment.EXTRA_NEGATIVE_BUTTON, null);
            bundle.putParcelable(ConfirmDialogFragment.EXTRA_POSITIVE_BUTTON, stringDescriptor3);
            bundle.putBoolean(ConfirmDialogFragment.EXTRA_CANCELABLE, true);
            confirmDialogFragment.setArguments(bundle);
            confirmDialogFragment.showDialog(supportFragmentManager);
            // Filters are reset right after the dialog is shown.
            shareGroupFragment.resetFilters();
        }
    }
}
