/*
 * Per-tick hook for the polling interval, run on the main thread before the scan: sets
 * pollingState to 1 so getStatus reports a scan in progress, then notifies the callback.
 */
package app.usb;

import device.transport.ConnectManager;

import com.melvofen.android.utils.Logger;

public class PollingStartAction implements rx.functions.Action1 {

    public final UsbConnectionManager owner;

    public PollingStartAction(UsbConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public void call(Object tick) {
        Long value = (Long) tick;
        Logger.log(3, "b", "Next polling started. : " + Thread.currentThread().getName());
        owner.pollingState = 1;
        ((ConnectManager.ManagerCallback) owner.callback).notifyConnected(owner);
    }
}
