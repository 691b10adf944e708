/*
 * Runs when a permission-waiting device's subject is first subscribed and stores that subject in
 * pendingDevices under the device's vendor:product key.
 */
package app.usb;

import android.hardware.usb.UsbDevice;

import com.melvofen.android.utils.Logger;

public class PermissionGrantedAction implements rx.functions.Action0 {

    public final UsbConnectionManager owner;
    public final UsbDevice device;
    public final rx.subjects.PublishSubject subject;

    public PermissionGrantedAction(UsbConnectionManager owner, UsbDevice usbDevice, rx.subjects.PublishSubject subject) {
        this.owner = owner;
        this.device = usbDevice;
        this.subject = subject;
    }

    @Override
    public void call() {
        Logger.log(3, "b", "Permission requested and new subject created for "
                + UsbConnectionManager.deviceKey(owner, device) + " :  " + Thread.currentThread().getName());
        // While this map is non-empty, UsbDeviceFilter rejects every further device; a second
        // device with the same ids replaces the earlier subject.
        owner.pendingDevices.put(UsbConnectionManager.deviceKey(owner, device), subject);
    }
}
