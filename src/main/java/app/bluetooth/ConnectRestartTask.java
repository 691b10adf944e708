/*
 * Delayed main-thread task that starts the next connect round with the stored once flag, if
 * connecting is still requested.
 */
package app.bluetooth;

public class ConnectRestartTask implements Runnable {
    public final BluetoothDevicesManager manager;

    public ConnectRestartTask(BluetoothDevicesManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.connectRequested)
            manager.setPaused(manager.connectOnce);
    }
}
