// Test-side glue: UsbDeviceConnection's transfers as the phone's USB host carries them to the robot stand-in's serial
// port (RobotOverUsb). Robolectric's own shadow puts every bulk transfer, IN ones included, into one outgoing pipe
// and has no serial number; its other members stay as they are. Registered in src/test/resources/robolectric.properties.
package standin.robot;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

@Implements(UsbDeviceConnection.class)
public class ShadowUsbSerialTransfers extends ShadowUsbDeviceConnection {
    @RealObject
    private UsbDeviceConnection real;

    private UsbDevice device() {
        return ReflectionHelpers.getField(real, "mDevice");
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    /** IN: what the device has sent, waiting up to {@code timeout} ms (negative when none came); OUT: to the device. */
    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        RobotOverUsb.Port port = RobotOverUsb.port(device());
        if (port == null) return super.bulkTransfer(endpoint, buffer, offset, length, timeout);
        return endpoint.getDirection() == UsbConstants.USB_DIR_IN ? port.toPhone(buffer, offset, length, timeout)
                : port.toDevice(buffer, offset, length);
    }

    /** A CDC SET_CONTROL_LINE_STATE (0x21, 0x22) reaches the device's serial port: DTR (bit 0) opens it. */
    @Implementation
    @Override
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        RobotOverUsb.Port port = RobotOverUsb.port(device());
        if (port != null && requestType == 0x21 && request == 0x22) port.lineState(value);
        return super.controlTransfer(requestType, request, value, index, buffer, length, timeout);
    }

    /** The serial number string the device reports, as the phone's host reads it from the device. */
    @Implementation
    protected String getSerial() {
        return device().getSerialNumber();
    }
}
