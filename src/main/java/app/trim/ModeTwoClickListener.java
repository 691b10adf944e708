/*
 * Click handler that passes the fixed mode 2 to the activity's static selectMode.
 * ModeOneClickListener does the same with 1.
 */
package app.trim;

import android.view.View;

import com.melvofen.android.video.trim.EditProjectActivity;

public final class ModeTwoClickListener implements View.OnClickListener {
    public final EditProjectActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        EditProjectActivity.selectMode(this.activity, 2);
    }

    public ModeTwoClickListener(EditProjectActivity editProjectActivity) {
        this.activity = editProjectActivity;
    }
}
