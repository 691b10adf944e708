/*
 * Forwards each orientation reading, in degrees or ORIENTATION_UNKNOWN, straight to the capture
 * activity's handleOrientationChange; readings arrive only after enable() is called.
 */
package capture;

import android.content.Context;
import android.view.OrientationEventListener;

import com.melvofen.android.capture.ui.CaptureActivity;

public final class CaptureOrientationListener extends OrientationEventListener {
    public final CaptureActivity activity;

    public CaptureOrientationListener(CaptureActivity captureActivity, Context context) {
        super(context);
        this.activity = captureActivity;
    }

    @Override 
    public void onOrientationChanged(int i) {
        this.activity.handleOrientationChange(i);
    }
}
