/*
 * Asks before deleting the edit activity's project. It builds a ConfirmDialogFragment with a
 * warning title and message and delete and cancel buttons, and passes the positive button a
 * DeleteProjectAction that does the deleting and finishing. The dialog is then shown through the
 * activity's support fragment manager.
 */
package app.trim;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.melvofen.android.R;
import com.melvofen.android.video.trim.EditProjectActivity;

import app.dialog2.ConfirmDialogFragment;

import java.util.Objects;

public final class DeleteClickListener implements View.OnClickListener {
    public final EditProjectActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Throws NullPointerException at once if the listener was built with a null activity,
        // before any dialog is made.
        Objects.requireNonNull(this.activity);
        ConfirmDialogFragment.ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialogFragment.ConfirmDialogBuilder();
        confirmDialogBuilder.setTitle((int) R.string.trim_delete_warning_title);
        confirmDialogBuilder.setMessage((int) R.string.trim_delete_warning_message);
        confirmDialogBuilder.setPositiveButton((int) R.string.delete);
        confirmDialogBuilder.setNegativeButton((int) R.string.cancel);
        confirmDialogBuilder.setPositiveCallback(new DeleteProjectAction(this.activity));
        ConfirmDialogFragment build = confirmDialogBuilder.build();
        FragmentManager supportFragmentManager = this.activity.getSupportFragmentManager();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
        build.showDialog(supportFragmentManager);
    }

    public DeleteClickListener(EditProjectActivity editProjectActivity) {
        this.activity = editProjectActivity;
    }
}
