/*
 * Shows the add-tags dialog for the edit activity. It reuses an instance already registered under
 * AddTagsDialog.TAG and creates a themed one otherwise.
 */
package app.trim;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melvofen.android.R;
import com.melvofen.android.video.trim.EditProjectActivity;

import app.tags.AddTagsDialog;

public final class ShowModeDialogClickListener implements View.OnClickListener {
    public final EditProjectActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        FragmentManager supportFragmentManager = this.activity.getSupportFragmentManager();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(supportFragmentManager, "fm");
        String tag = AddTagsDialog.TAG;
        // Reuse the dialog if it is already in the manager
        Fragment existing = supportFragmentManager.findFragmentByTag(tag);
        AddTagsDialog dialog = (AddTagsDialog) (!(existing instanceof AddTagsDialog) ? null : existing);
        if (dialog == null) {
            dialog = new AddTagsDialog();
            // The style is set only on a new dialog, before it is shown, as setStyle requires; a
            // reused dialog keeps its own style.
            dialog.setStyle(0, R.style.MelvofenAppThemeDialog);
        }
        // The isAdded check keeps the same instance from being shown twice, which would make the
        // fragment transaction throw IllegalStateException.
        if (!dialog.isAdded()) {
            dialog.show(supportFragmentManager, tag);
        }
    }

    public ShowModeDialogClickListener(EditProjectActivity editProjectActivity) {
        this.activity = editProjectActivity;
    }
}
