/*
 * Checked exception passed to the listener when the Bluetooth adapter is absent or disabled.
 */
package app.bluetooth;

public class BluetoothStateException extends Exception {

    public BluetoothStateException(String message, int code, boolean enableAdapterDialogRequested) {
        super(message);
    }
}
