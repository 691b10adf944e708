/*
 * Exposes a USB device's serial data interface as a ConnectionSocket whose byte source and sink
 * are bulk transfers. open() must run first: it finds the interface, fills dataInterface and both
 * endpoints, and raises the control lines. The streams made afterwards read those fields on each
 * call, and close() releases the interface and closes the connection.
 */
package app.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;

import device.transport.Connection;

/**
 * The base's USB serial port (CDC): an opened UsbDevice whose bulk endpoints carry the xport bytes.
 * open() claims the interface with a bulk IN and a bulk OUT endpoint before the streams are used.
 */
public class DeviceUiState implements Connection.ConnectionSocket {
    public final UsbDevice udev;
    public final UsbDeviceConnection connection;
    public UsbInterface dataInterface;
    public UsbEndpoint inEndpoint;
    public UsbEndpoint outEndpoint;

    public DeviceUiState(UsbDevice udev, UsbDeviceConnection connection) {
        this.udev = udev;
        this.connection = connection;
    }

    public String getSerial() {
        // Null without a connection; otherwise the serial the connection reports.
        return connection != null ? connection.getSerial() : null;
    }

    public void open() throws IOException {
        if (connection == null) {
            throw new IOException("usb device not opened: " + udev.getDeviceName());
        }
        // Takes the first interface, by index, that has at least one bulk IN and one bulk OUT
        // endpoint. Non-bulk endpoints are skipped, and with several bulk endpoints in one
        // direction, the last one seen is kept.
        for (int i = 0; i < udev.getInterfaceCount(); i++) {
            UsbInterface usbInterface = udev.getInterface(i);
            UsbEndpoint in = null;
            UsbEndpoint out = null;
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = endpoint;
                } else {
                    out = endpoint;
                }
            }
            if (in != null && out != null) {
                dataInterface = usbInterface;
                inEndpoint = in;
                outEndpoint = out;
                break;
            }
        }
        // Passing force as true lets Android detach a kernel driver holding the interface. Finding
        // no pair or failing the claim ends open() with IOException before any control transfer.
        if (dataInterface == null || !connection.claimInterface(dataInterface, true)) {
            throw new IOException("no usb serial interface on " + udev.getDeviceName());
        }
        // CDC SET_CONTROL_LINE_STATE with DTR and RTS, so the port starts sending
        connection.controlTransfer(0x21, 0x22, 0x03, 0, null, 0, 100);
    }

    @Override
    public Connection.ByteSource getInputStream() {
        // Each read asks for a whole buffer with a 10 ms timeout and returns the transferred byte
        // count.
        return new Connection.ByteSource() {
            @Override
            public int read(byte[] buffer) {
                // A timeout returns a negative count, which the processing thread treats as no data.
                return connection.bulkTransfer(inEndpoint, buffer, buffer.length, 10);
            }

            // Closing a stream does nothing; the connection is closed only by close() below.
            @Override
            public void close() {
            }
        };
    }

    @Override
    public Connection.ByteSink getOutputStream() {
        return new Connection.ByteSink() {
            @Override
            public void write(byte[] wBuffer) throws IOException {
                // Writes get 1000 ms, and a negative result means the transfer failed and becomes
                // an IOException.
                if (connection.bulkTransfer(outEndpoint, wBuffer, wBuffer.length, 1000) < 0) {
                    throw new IOException("usb write failed");
                }
            }

            @Override
            public void close() {
            }
        };
    }

    @Override
    public void close() {
        // The interface is released only if open() found one; the connection is closed in either
        // case.
        if (dataInterface != null) {
            connection.releaseInterface(dataInterface);
        }
        connection.close();
    }
}
