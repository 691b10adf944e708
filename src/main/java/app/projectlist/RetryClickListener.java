/*
 * Handles the dialog's retry button by clicking the stored holder's pause icon in code, which runs
 * whatever click handler that icon has.
 */
package app.projectlist;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class RetryClickListener implements DialogInterface.OnClickListener {
    public final ProjectViewHolder viewHolder;

    public RetryClickListener(ProjectViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Intrinsics.checkNotNullParameter(dialogInterface, "<anonymous parameter 0>");
        ProjectViewHolder projectViewHolder = this.viewHolder;
        // A null holder makes the click do nothing.
        if (projectViewHolder != null) {
            projectViewHolder.pauseIcon.performClick();
        }
    }
}
