/*
 * Runnable posted after a failed mode 1 connection that asks the manager's USB link to scan
 * existing devices again.
 */
package device.transport;

import android.util.Log;

import com.melvofen.android.utils.Logger;

public class UsbRetryTask implements Runnable {
    public final ConnectManager manager;

    public UsbRetryTask(ConnectManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Without a USB link there is nothing to rescan.
        if (manager.usbLink == null)
            return;

        Logger.log(Log.DEBUG, "MelvofenConnectManager", "retrying usb connection");
        manager.usbLink.scanExistingDevices();
    }
}
