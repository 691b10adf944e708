package app.usb;

import android.hardware.usb.UsbDevice;

import logging.Logger;

public class PermissionGrantedAction implements bb.a_2 {

    public final UsbConnectionManager owner;
    public final UsbDevice device;
    public final mb.d_2 subject;

    public PermissionGrantedAction(UsbConnectionManager owner, UsbDevice usbDevice, mb.d_2 subject) {
        this.owner = owner;
        this.device = usbDevice;
        this.subject = subject;
    }

    /**
     * Map.put replaces any subject already stored under the same vendor:product key. Any entry
     * makes UsbDeviceFilter reject all devices.
     */
    @Override
    public void call() {
        Logger.log(3, "b", "Permission requested and new subject created for "
                + UsbConnectionManager.deviceKey(owner, device) + " :  " + Thread.currentThread().getName());
        owner.pendingDevices.put(UsbConnectionManager.deviceKey(owner, device), subject);
    }
}
