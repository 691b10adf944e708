/*
 * Main-thread task that delivers a newly opened Bluetooth socket to the listener. The name and
 * address were read on the worker thread before posting. Here the socket is wrapped in a
 * SocketConnection inside a BT-type Connection, and ownership passes to the listener.
 */
package app.bluetooth;

import android.bluetooth.BluetoothSocket;

import device.transport.Connection;
import device.transport.ConnectionType;
import device.transport.ConnectManager;

public class DeviceConnectedTask implements Runnable {

    public final BluetoothDevicesManager manager;

    public final String address;

    public final String name;

    public final BluetoothSocket socket;

    public DeviceConnectedTask(BluetoothDevicesManager bluetoothDevicesManager, String address, String name, BluetoothSocket socket) {
        this.manager = bluetoothDevicesManager;
        this.address = address;
        this.name = name;
        this.socket = socket;
    }

    @Override
    public void run() {
        ((ConnectManager.ManagerCallback) manager.listener).onNewConnection(address, name, new Connection(new BluetoothDevicesManager.SocketConnection(socket), 0, ConnectionType.BT));
    }
}
