/*
 * Click handler that finishes the edit activity it was built with, with no confirmation or other
 * step.
 */
package app.trim;

import android.view.View;

import com.melvofen.android.video.trim.EditProjectActivity;

public final class FinishClickListener implements View.OnClickListener {
    public final EditProjectActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.finish();
    }

    public FinishClickListener(EditProjectActivity editProjectActivity) {
        this.activity = editProjectActivity;
    }
}
