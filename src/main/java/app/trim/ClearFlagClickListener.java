/*
 * Dialog button handler that clears the activity-wide low-battery flag whichever button was
 * pressed. It holds no state, so one shared instance is enough.
 */
package app.trim;

import android.content.DialogInterface;

import com.melvofen.android.video.trim.EditProjectActivity;

public final class ClearFlagClickListener implements DialogInterface.OnClickListener {
    public static final ClearFlagClickListener instance = new ClearFlagClickListener();

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        EditProjectActivity.isLowBattery = false;
    }
}
