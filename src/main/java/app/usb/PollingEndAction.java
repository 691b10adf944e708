/*
 * Completion hook for one poll's device list: sets pollingState to -1, the value getStatus
 * returns, and notifies the manager's callback.
 */
package app.usb;

import device.transport.ConnectManager;

import com.melvofen.android.utils.Logger;

public class PollingEndAction implements rx.functions.Action0 {

    public final UsbConnectionManager owner;

    public PollingEndAction(UsbConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public void call() {
        Logger.log(3, "b", "Next polling completed : " + Thread.currentThread().getName());
        owner.pollingState = -1;
        ((ConnectManager.ManagerCallback) owner.callback).notifyConnected(owner);
    }

}
