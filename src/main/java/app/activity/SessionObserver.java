/*
 * Handles each base info change for MainActivity: saves the value to DevicePrefs and, when
 * MarkerManager.applyUpdate returns true, restarts the landscape task.
 */
package app.activity;

import androidx.lifecycle.Observer;

import app.devicestate.BaseInfo;

import com.melvofen.android.ui.activity.MainActivity;
import com.melvofen.android.utils.DevicePrefs;
import com.melvofen.android.utils.MarkerManager;

public final class SessionObserver implements Observer<BaseInfo> {
    public final MainActivity activity;

    @Override
    public void onChanged(BaseInfo secondBaseInfo) {
        DevicePrefs.saveBase(secondBaseInfo);
        boolean baseUpdateConfirmed = MarkerManager.applyUpdate(secondBaseInfo);
        if (baseUpdateConfirmed) {
            // Clearing initialized first lets the landscape task run again.
            this.activity.getViewModel().initialized = false;
            this.activity.startLandscapeTask();
        }
    }

    public SessionObserver(MainActivity activity) {
        this.activity = activity;
    }
}
