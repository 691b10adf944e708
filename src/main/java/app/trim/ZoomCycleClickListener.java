/*
 * Speaker button handler that cycles the activity's volume controller through fixed levels and
 * updates the icon to match.
 */
package app.trim;

import android.view.View;

import com.melvofen.android.video.trim.EditProjectActivity;

public final class ZoomCycleClickListener implements View.OnClickListener {
    public final EditProjectActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int volume = this.activity.getVolumeController().getVolumePercent();
        // Steps through 1, 34, 67 and 0; anything outside 1..100 goes to 1
        int i = 1;
        if (1 <= volume && 33 >= volume) {
            i = 34;
        } else if (34 <= volume && 66 >= volume) {
            i = 67;
        } else if (67 <= volume && 100 >= volume) {
            i = 0;
        }
        // The level is applied before the icon, and both receive the same value; for example, a
        // volume of 50 becomes 67.
        this.activity.getVolumeController().setVolumePercent(i);
        this.activity.setSpeakerVolumeIcon(i);
    }

    public ZoomCycleClickListener(EditProjectActivity editProjectActivity) {
        this.activity = editProjectActivity;
    }
}
