/*
 * Watches device rotation for MainActivity and starts its landscape task while the configuration
 * is landscape and the view model is not yet initialized.
 */
package app.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.OrientationEventListener;

import com.melvofen.android.ui.activity.MainActivity;

public final class OrientationListener extends OrientationEventListener {
    public final MainActivity activity;

    @Override
    public void onOrientationChanged(int orientation) {
        Resources resources = this.activity.getResources();
        // Reads the current configuration instead of the angle passed in, so nothing starts until
        // the activity's resources report landscape.
        boolean isLandscape = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape && !this.activity.getViewModel().initialized) {
            this.activity.startLandscapeTask();
        }
    }

    public OrientationListener(MainActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }
}
