/*
 * Runs on the main looper and passes the manager to the listener's notifyConnected callback after
 * a worker thread changes state.
 */
package app.bluetooth;

import device.transport.ConnectManager;

public class StateNotifyTask implements Runnable {
    public final BluetoothDevicesManager manager;

    public StateNotifyTask(BluetoothDevicesManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        ((ConnectManager.ManagerCallback) manager.listener).notifyConnected(manager);
    }
}
