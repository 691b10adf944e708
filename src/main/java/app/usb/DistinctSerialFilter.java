/*
 * Polling-stream filter that passes each device serial once, recording it in the manager's
 * openedDeviceNames so that later polls reopening the same device drop it.
 */
package app.usb;

import com.melvofen.android.utils.Logger;

public class DistinctSerialFilter implements rx.functions.Func1 {

    public final UsbConnectionManager owner;

    public DistinctSerialFilter(UsbConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public Object call(Object obj) {
        DeviceUiState deviceUiState = (DeviceUiState) obj;
        // A serial leaves this set only when its port fails to open, so that device is tried again
        // on the next poll; polling's start also replaces the set.
        if (owner.openedDeviceNames.contains(deviceUiState.getSerial())) {
            Logger.log(3, "b", "distinct: " + deviceUiState.getSerial() + " already contains : " + Thread.currentThread().getName());
            // The poll opened this device again; its new connection is not passed on.
            deviceUiState.close();
            return false;
        }
        owner.openedDeviceNames.add(deviceUiState.getSerial());
        Logger.log(3, "b", "distinct: " + deviceUiState.getSerial() + " adding : " + Thread.currentThread().getName());
        return true;
    }
}
