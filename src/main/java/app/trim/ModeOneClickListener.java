/*
 * Click handler that passes the fixed mode 1 to the activity's static selectMode.
 * ModeTwoClickListener does the same with 2.
 */
package app.trim;

import android.view.View;

import com.melvofen.android.video.trim.EditProjectActivity;

public final class ModeOneClickListener implements View.OnClickListener {
    public final EditProjectActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        EditProjectActivity.selectMode(this.activity, 1);
    }

    public ModeOneClickListener(EditProjectActivity editProjectActivity) {
        this.activity = editProjectActivity;
    }
}
