/*
 * Observer that saves each emitted BaseInfo through DevicePrefs. When MarkerManager.applyUpdate
 * accepts the value, it also clears the view model's wasCapturing flag and asks the activity to
 * recheck the battery charge popup.
 */
package capture;

import androidx.lifecycle.Observer;

import app.devicestate.BaseInfo;
import com.melvofen.android.capture.ui.CaptureActivity;
import com.melvofen.android.utils.DevicePrefs;
import com.melvofen.android.utils.MarkerManager;

public final class CaptureStatusObserver<T> implements Observer {
    public final CaptureActivity activity;

    public CaptureStatusObserver(CaptureActivity captureActivity) {
        this.activity = captureActivity;
    }

    @Override 
    public void onChanged(Object o) {
        BaseInfo baseInfo2 = (BaseInfo) o;
        DevicePrefs.saveBase(baseInfo2);
        if (MarkerManager.applyUpdate(baseInfo2)) {
            this.activity.getCaptureViewModel().wasCapturing = false;
            this.activity.checkBatteryChargePopup();
        }
    }
}
