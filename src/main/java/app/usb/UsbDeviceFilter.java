/*
 * Admits only devices with vendor id 0x0483 and product id 0xA1DC or 0xA36A, and only while no
 * device waits for permission in pendingDevices.
 */
package app.usb;

import android.hardware.usb.UsbDevice;

public class UsbDeviceFilter implements rx.functions.Func1 {
    public final UsbConnectionManager owner;

    public UsbDeviceFilter(UsbConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public Object call(Object obj) {
        UsbDevice usbDevice = (UsbDevice) obj;
        boolean isGCamera = (usbDevice.getProductId() == 0xA1DC || usbDevice.getProductId() == 0xA36A)
                && usbDevice.getVendorId() == 0x0483;
        return isGCamera && owner.pendingDevices.isEmpty();
    }
}
