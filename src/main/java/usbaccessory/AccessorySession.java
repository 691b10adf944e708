/*
 * Adapts an opened accessory to the transport's ConnectionSocket. Reads and writes go straight to
 * the file streams that UsbAccessoryManager sets, and closing the session closes the parcel
 * descriptor they share. The streams must be set before the wrappers are used, because each call
 * reads the field when it runs.
 */
package usbaccessory;

import android.hardware.usb.UsbAccessory;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import device.transport.Connection;

/**
 * An opened Android Open Accessory. UsbAccessoryManager fills in the descriptor and the two file
 * streams that share its file descriptor.
 */
public class AccessorySession implements Connection.ConnectionSocket {
    public final String tag = "AccessorySession";
    public final UsbAccessory accessory;
    public ParcelFileDescriptor descriptor;
    public FileDescriptor fileDescriptor;
    public FileInputStream inputStream;
    public FileOutputStream outputStream;

    public AccessorySession(UsbAccessory accessory) {
        this.accessory = accessory;
    }

    @Override
    public Connection.ByteSource getInputStream() {
        // Each call returns a new wrapper, and the wrapper reads the inputStream field on every
        // read, so a stream assigned later is the one used.
        return new Connection.ByteSource() {
            @Override
            public int read(byte[] buffer) throws IOException {
                // Returns the number of bytes read, or -1 at end of stream, as FileInputStream
                // does.
                return inputStream.read(buffer);
            }

            @Override
            public void close() throws IOException {
                inputStream.close();
            }
        };
    }

    @Override
    public Connection.ByteSink getOutputStream() {
        return new Connection.ByteSink() {
            @Override
            public void write(byte[] wBuffer) throws IOException {
                outputStream.write(wBuffer);
            }

            @Override
            public void close() throws IOException {
                outputStream.close();
            }
        };
    }

    @Override
    public void close() throws IOException {
        // Closing the descriptor releases the one file descriptor that both streams read and write
        // through.
        descriptor.close();
    }
}
