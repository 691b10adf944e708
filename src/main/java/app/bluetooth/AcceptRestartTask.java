/*
 * Main-thread task posted when the accept thread ends; it restarts accepting with the stored once
 * flag, but only if acceptance is still requested.
 */
package app.bluetooth;

public class AcceptRestartTask implements Runnable {
    public final BluetoothDevicesManager manager;

    public AcceptRestartTask(BluetoothDevicesManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.acceptRequested) {
            manager.setEnabled(manager.acceptOnce);
        }
    }
}
