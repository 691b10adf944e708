/*
 * Manages RFCOMM Bluetooth links in two directions. An accept thread listens on a server socket
 * for incoming peers. A connect thread starts one child thread per bonded device whose name has a
 * fixed prefix. Main-thread entry points set acceptRequested or connectRequested, check the
 * adapter and start the thread; if the adapter is off, stateReceiver waits for STATE_ON and
 * replays the requests. The threads' run methods reach the listener only through tasks posted to a
 * main-looper Handler, and a worker that ends with its flag still set posts a restart task that
 * calls the entry point again.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import app.camera.CameraCharacteristicsUtils;
import com.melvofen.android.utils.Logger;
import device.transport.Connection;
import device.transport.ConnectManager;
import device.transport.DeviceLink;

public class BluetoothDevicesManager implements DeviceLink {
    private static final String LOG_TAG = "BTDevicesManager";
    /**
     * The same UUID publishes the server record in AcceptThread and opens client sockets in
     * DeviceConnectThread, so both sides must use this value to find each other.
     */
    public static final UUID serviceUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public final BluetoothAdapter adapter;
    public final Context context;
    /**
     * Every use in this code casts it to ConnectManager.ManagerCallback, so the object passed in
     * must implement that interface or the first callback throws ClassCastException.
     */
    public ConnectManager.ConnectionListener listener;
    /**
     * Replaced with a new thread only when it is null or TERMINATED, so repeated requests reuse a
     * live thread.
     */
    public AcceptThread acceptThread;
    public ConnectThread connectThread;
    /**
     * Set and cleared on the main thread through setAcceptRequested, except that the accept thread
     * clears it directly after a one-shot accept.
     */
    public volatile boolean acceptRequested;
    public volatile boolean connectRequested;
    /**
     * When true, the accept loop stops after the first accepted peer instead of listening again.
     */
    public volatile boolean acceptOnce;
    /**
     * When true, the first successful device connection clears connectRequested, so the parent
     * thread schedules no further round.
     */
    public volatile boolean connectOnce;
    /**
     * Main-looper handler that carries every worker-to-main callback and every restart task.
     */
    public Handler handler;

    public BluetoothDevicesManager(Context context, ConnectManager.ConnectionListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        adapter = BluetoothAdapter.getDefaultAdapter();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Reads the remote name and address on the worker thread, then hands the open socket to the
     * main thread; from here the posted DeviceConnectedTask owns the socket.
     */
    public static void notifyConnected(BluetoothDevicesManager manager, BluetoothSocket socket) {
        CameraCharacteristicsUtils.checkMainThread(false);
        final String name = socket.getRemoteDevice().getName();
        final String address = socket.getRemoteDevice().getAddress();
        manager.handler.post(new DeviceConnectedTask(manager, address, name, socket));
    }

    /**
     * Posts the listener callback instead of calling it, so the listener always runs on the main
     * thread even when a worker changes state.
     */
    public static void notifyStateChanged(BluetoothDevicesManager manager) {
        CameraCharacteristicsUtils.checkMainThread(false);
        manager.handler.post(new StateNotifyTask(manager));
    }

    @Override
    public LinkType getType() {
        return LinkType.BT;
    }

    @Override
    public boolean isConnected() {
        // Reports whether accepting is requested, not whether any socket is currently open.
        return acceptRequested;
    }

    @Override
    public int getStatus() {
        // Returns -1 when there is no connect thread or it is NEW or TERMINATED; otherwise it
        // returns the number of child device threads still alive, e.g. 2 when three children were
        // started and one has finished.
        final ConnectThread thread = this.connectThread;
        if (connectThread == null || !(connectThread.getState() == Thread.State.RUNNABLE
                || connectThread.getState() == Thread.State.BLOCKED
                || connectThread.getState() == Thread.State.WAITING
                || connectThread.getState() == Thread.State.TIMED_WAITING))
            return -1;

        int connectingCount = 0;
        // The concurrent set that ConnectThread installs lets this loop run on the caller's thread
        // while the connect thread is still adding children; before that swap it walks the initial
        // empty set and counts 0.
        if (thread.connectingThreads.size() > 0) {
            for (Thread th : thread.connectingThreads) {
                if (th.isAlive()) {
                    connectingCount++;
                }
            }
        }
        return connectingCount;
    }

    @Override
    public boolean isEnabled() {
        return connectRequested;
    }

    //to stop connecting to paired devices
    @Override
    public void disconnect() {
        CameraCharacteristicsUtils.checkMainThread(true);

        // Clearing the flag first makes the connect thread skip its delayed restart when its
        // current round ends.
        setConnectRequested(false);

        try {
            // Unregistering also drops a pending accept replay, because one receiver serves both
            // requests.
            context.unregisterReceiver(stateReceiver);
        } catch (IllegalArgumentException ex) {
            Logger.log(Log.WARN, LOG_TAG, "Unregistering receiver, that wasnt registered");
        }


        // Children are not interrupted. Closing each child's socket makes its blocking connect()
        // throw IOException, which ends that child and lets the parent's join loop finish.
        final ConnectThread connectThread = this.connectThread;
        if (connectThread != null && connectThread.isAlive()) {
            Logger.log(Log.DEBUG, LOG_TAG, "ConnectThread cancel. Will try to stop child threads: " + connectThread.connectingThreads.size());
            for (DeviceConnectThread deviceConnectThread : connectThread.connectingThreads) {
                if (deviceConnectThread.isAlive()) {
                    Logger.log(Log.DEBUG, LOG_TAG, deviceConnectThread.getName() + " cancel ");
                    if (deviceConnectThread.socket != null) {
                        try {
                            deviceConnectThread.socket.close();
                        } catch (IOException e) {
                            Log.e(LOG_TAG, deviceConnectThread.getName() + ". Close() of socked failed", e);
                        }
                    }
                }
            }
        }
    }

    //to start accept device to connect
    @Override
    public void setEnabled(boolean once) {
        CameraCharacteristicsUtils.checkMainThread(true);
        // The request is recorded before the adapter check, so if the adapter is off stateReceiver
        // can replay it later with the same once flag.
        setAcceptRequested(true);
        acceptOnce = once;

        if (!checkAdapter()) return;

        // A live accept thread is left running, so a repeated call only updates acceptOnce, which
        // the running loop reads after its next accept.
        if (acceptThread == null || acceptThread.getState() == Thread.State.TERMINATED) {
            acceptThread = new AcceptThread();
            acceptThread.start();
        }
    }

    //to stop current device accept
    @Override
    public void start() {
        CameraCharacteristicsUtils.checkMainThread(true);
        // Clearing the flag before closing the server socket makes the ending accept thread skip
        // its restart post.
        setAcceptRequested(false);

        try {
            context.unregisterReceiver(stateReceiver);
        } catch (IllegalArgumentException ex) {
            Logger.log(Log.WARN, LOG_TAG, "Unregistering receiver, that wasnt registered");
        }

        final AcceptThread at = acceptThread;
        if (at != null && at.isAlive()) {
            Logger.log(Log.DEBUG, LOG_TAG, "AcceptThread cancel");
            // interrupt() alone does not unblock accept(); closing the server socket makes
            // accept() throw, and that breaks the loop.
            at.interrupt();
            try {
                at.serverSocket.close();
            } catch (IOException e) {
                Log.e(LOG_TAG, "Close() of server failed", e);
            }


        }
    }

    //to start connecting to paired devices
    @Override
    public void setPaused(boolean once) {
        CameraCharacteristicsUtils.checkMainThread(true);
        // Mirrors setEnabled for the outgoing direction: the request is kept so a restart task or
        // stateReceiver can repeat it.
        setConnectRequested(true);
        connectOnce = once;

        if (!checkAdapter()) return;

        // A live connect thread is left to finish its current round; the flag decides whether
        // another round follows.
        if (connectThread == null || connectThread.getState() == Thread.State.TERMINATED) {
            connectThread = new ConnectThread();
            connectThread.start();
        }
    }

    @Override
    public boolean isRunning() {
        // True only between start and end of the accept thread; NEW and TERMINATED both count as
        // not running.
        return acceptThread != null && (acceptThread.getState() == Thread.State.RUNNABLE
                || acceptThread.getState() == Thread.State.BLOCKED
                || acceptThread.getState() == Thread.State.WAITING
                || acceptThread.getState() == Thread.State.TIMED_WAITING);
    }

    /**
     * Both entry points call this before starting a thread. With no adapter, both requests are
     * dropped because nothing can later change that. With a disabled adapter, the requests stay
     * set and the receiver is registered to replay them.
     */
    public final boolean checkAdapter() {

        if (adapter == null) {
            Logger.log(Log.ERROR, LOG_TAG, "checkAdapter(): BluetoothAdapter is not present!");
            ((ConnectManager.ManagerCallback) listener).notifyConnectionFailed(new BluetoothStateException("BluetoothAdapter is not present", 1, false), this);
            setAcceptRequested(false);
            setConnectRequested(false);
            return false;
        } else if (!adapter.isEnabled()) {
            Logger.log(Log.DEBUG, LOG_TAG, "checkAdapter(): BluetoothAdapter is disabled!");

            ((ConnectManager.ManagerCallback) listener).notifyConnectionFailed(new BluetoothStateException("BluetoothAdapter is disabled", 2, true), this);

            // restart the requested operations once the adapter is turned on
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.registerReceiver(stateReceiver, filter);
            return false;
        }

        return true;
    }

    /**
     * Calls the listener only on an actual change, so setting the same value twice produces one
     * callback.
     */
    public void setAcceptRequested(boolean acceptRequested) {
        CameraCharacteristicsUtils.checkMainThread(true);
        if (this.acceptRequested != acceptRequested) {
            this.acceptRequested = acceptRequested;

            ((ConnectManager.ManagerCallback) listener).notifyConnected(this);
        }
    }

    /**
     * Same change-only notification as setAcceptRequested, for the outgoing direction.
     */
    public final void setConnectRequested(boolean connectRequested) {
        CameraCharacteristicsUtils.checkMainThread(true);
        if (this.connectRequested != connectRequested) {
            this.connectRequested = connectRequested;
            ((ConnectManager.ManagerCallback) listener).notifyConnected(this);
        }
    }

    /**
     * Every state except STATE_ON is ignored, and a missing extra reads as ERROR, which is ignored
     * as well.
     */
    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final int desiredState = BluetoothAdapter.STATE_ON;

            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

            if (state == desiredState) {

                Logger.log(Log.DEBUG, LOG_TAG, "Received BT State ON. Will try to restart requested operations");

                // It unregisters itself first, so it fires once per registration; the replays then
                // go through setEnabled and setPaused, which run the adapter check again.
                BluetoothDevicesManager.this.context.unregisterReceiver(this);

                if (acceptRequested) setEnabled(acceptOnce);

                if (connectRequested) setPaused(connectOnce);

            }
        }
    };

    /**
     * Opens the server socket in the constructor, on the main thread that creates it. If that
     * fails, the field stays null and run() returns at once, with no state post and no restart;
     * the listener only gets the failure callback.
     */
    public class AcceptThread extends Thread {

        public final BluetoothServerSocket serverSocket;

        public AcceptThread() {
            BluetoothServerSocket tmp = null;
            try {
                tmp = adapter.listenUsingRfcommWithServiceRecord("MELVOFEN", serviceUUID);
            } catch (IOException e) {
                Logger.log(Log.ERROR, LOG_TAG, "BluetoothServerSocket listenUsingRfcommWithServiceRecord() failed");
                ((ConnectManager.ManagerCallback) listener).notifyConnectionFailed(e, BluetoothDevicesManager.this);
            }
            serverSocket = tmp;
        }

        public void run() {
            if (serverSocket == null) return;

            Logger.log(Log.DEBUG, LOG_TAG, "BEGIN acceptThread");
            notifyStateChanged(BluetoothDevicesManager.this);

            BluetoothSocket socket = null;
            // Each accepted socket is either handed to the main thread or closed. The loop ends on
            // interrupt, on an accept() error (including the one start() causes by closing the
            // server socket), or after one accepted peer when acceptOnce is set.
            while (!isInterrupted()) {
                try {
                    socket = serverSocket.accept();
                } catch (IOException e) {
                    Logger.log(Log.ERROR, LOG_TAG, "Accept() failed: " + e.getMessage());
                    break;
                }

                if (socket != null) {
                    final BluetoothDevice remoteDevice = socket.getRemoteDevice();

                    // Peers whose device name is null or lacks the fixed prefix are closed, and
                    // the loop keeps listening.
                    if (remoteDevice.getName() != null && remoteDevice.getName().startsWith("MELVOFEN")) {
                        Logger.log(Log.DEBUG, LOG_TAG, "Accept request from: " + remoteDevice);
                        notifyConnected(BluetoothDevicesManager.this, socket);
                        if (acceptOnce) {
                            // Cleared directly rather than through setAcceptRequested, so no
                            // change callback fires here; the restart check at the end sees false
                            // and posts nothing.
                            acceptRequested = false;
                            break;
                        }
                    } else {
                        Logger.log(Log.DEBUG, LOG_TAG, "Accept request from: " + remoteDevice + ". Skipping.");
                        try {
                            socket.close();
                        } catch (IOException e) {
                            Log.e(LOG_TAG, "Close() of skipped socket failed", e);
                        }
                    }

                }
            }

            // The server socket is closed on every exit path, including a normal one-shot break.
            try {
                serverSocket.close();
            } catch (IOException e) {
                Log.e(LOG_TAG, "Close() of server failed", e);
            }
            notifyStateChanged(BluetoothDevicesManager.this);

            Logger.log(Log.DEBUG, LOG_TAG, "END acceptThread");

            CameraCharacteristicsUtils.checkMainThread(false);
            // A thread that ended while acceptance is still requested, e.g. after an accept()
            // error, is restarted by posting AcceptRestartTask to the main thread rather than by
            // looping here.
            if (acceptRequested) {
                handler.post(new AcceptRestartTask(BluetoothDevicesManager.this));
            }
        }
    }

    /**
     * Runs one connect round: it starts a child per matching bonded device, waits for all of them,
     * and then schedules the next round after 5000 ms if connecting is still requested.
     */
    public class ConnectThread extends Thread {

        /**
         * Replaced by a concurrent set before device threads start, and filled as each one starts.
         */
        public volatile Set<DeviceConnectThread> connectingThreads = new HashSet<>();

        @Override
        public void run() {
            Logger.log(Log.DEBUG, LOG_TAG, "BEGIN connectThread");

            setName("ConnectThread");

            notifyStateChanged(BluetoothDevicesManager.this);

            Set<BluetoothDevice> pairedDevices;
            // With no bonded devices, no child starts, the round ends at once, and the next round
            // is still scheduled.
            pairedDevices = adapter.getBondedDevices();

            Set<DeviceConnectThread> threads = Collections.newSetFromMap(new ConcurrentHashMap<DeviceConnectThread, Boolean>());
            // The concurrent set is published before any child starts, so getStatus and disconnect
            // can see children while this loop is still adding them.
            connectingThreads = threads;
            for (BluetoothDevice device : pairedDevices) {
                if (device.getName() != null && device.getName().startsWith("MELVOFEN")) {
                    DeviceConnectThread t = new DeviceConnectThread(device);
                    t.start();
                    threads.add(t);
                }
            }

            //wait while all connections are proceeded
            for (Thread t : threads) {
                // An interrupt while waiting only skips waiting for that one child; the loop goes
                // on to join the rest.
                try {
                    t.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            notifyStateChanged(BluetoothDevicesManager.this);

            Logger.log(Log.DEBUG, LOG_TAG, "END connectThread");

            CameraCharacteristicsUtils.checkMainThread(false);
            if (connectRequested) {
                // The 5000 ms delay spaces out rounds; ConnectRestartTask checks the flag again
                // when it runs.
                handler.postDelayed(new ConnectRestartTask(BluetoothDevicesManager.this), 5000);
            }
        }
    }

    /**
     * Makes one RFCOMM connection attempt to one bonded device. The socket field is set before
     * connect() so that disconnect() can close it from the main thread and abort a blocking
     * connect.
     */
    public class DeviceConnectThread extends Thread {

        public final BluetoothDevice device;
        public BluetoothSocket socket;

        public DeviceConnectThread(BluetoothDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            BluetoothSocket socket;

            setName("BtDeviceConnectionThread - " + device);
            Logger.log(Log.DEBUG, LOG_TAG, getName() + " started");
            notifyStateChanged(BluetoothDevicesManager.this);
            try {
                socket = device.createRfcommSocketToServiceRecord(serviceUUID);
            } catch (IOException e) {
                Logger.log(Log.ERROR, LOG_TAG, getName() + " create socket failed:" + e.getMessage());
                socket = null;
            }

            this.socket = socket;

            // If socket creation failed, the thread ends here without its second state
            // notification.
            if (socket == null) {
                return;
            }
            try {
                socket.connect();
                Logger.log(Log.DEBUG, LOG_TAG, getName() + " successfully connected");
                notifyConnected(BluetoothDevicesManager.this, socket);
                // Clearing the flag stops the parent from scheduling another round; sibling
                // children that are already running still finish their attempts.
                if (connectOnce) connectRequested = false;
            } catch (IOException connectException) {
                try {
                    // A failed connect closes the socket and reports nothing to the listener
                    // beyond the state post below.
                    socket.close();
                } catch (IOException closeException) {
                    Logger.log(Log.ERROR, LOG_TAG, getName() + " unable to close() socket during connection failure" + closeException.getMessage());

                }
            }
            Logger.log(Log.DEBUG, LOG_TAG, getName() + " finished");
            notifyStateChanged(BluetoothDevicesManager.this);
        }
    }

    /**
     * Adapts a BluetoothSocket to the transport's stream interfaces. Checked IOExceptions from the
     * socket and its streams are rethrown through sneakyThrow, so callers of read, write and close
     * get the original IOException even though those methods declare no throws clause.
     */
    public static class SocketConnection implements Connection.ConnectionSocket {
        public final BluetoothSocket socket;
        public OutputStream outputStream;
        public InputStream inputStream;

        public SocketConnection(BluetoothSocket socket) {
            this.socket = socket;
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }

        @Override
        public Connection.ByteSource getInputStream() {
            try {
                // The returned source reads through this field, so a later call replaces the
                // stream that every earlier source uses.
                inputStream = socket.getInputStream();
                return new Connection.ByteSource() {

                    @Override
                    public void close() {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            throw sneakyThrow(e);
                        }
                    }

                    @Override
                    public int read(byte[] buffer) {
                        try {
                            // Returns InputStream.read's result unchanged, including -1 at end of
                            // stream.
                            return inputStream.read(buffer);
                        } catch (IOException e) {
                            throw sneakyThrow(e);
                        }
                    }
                };
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public Connection.ByteSink getOutputStream() {
            try {
                // Same field-sharing as getInputStream: every returned sink writes through this
                // field.
                outputStream = socket.getOutputStream();
                return new Connection.ByteSink() {
                    @Override
                    public void close() {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            throw sneakyThrow(e);
                        }
                    }

                    @Override
                    public void write(byte[] bytes) {
                        try {
                            outputStream.write(bytes);
                        } catch (IOException e) {
                            throw sneakyThrow(e);
                        }
                    }
                };
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        // rethrows a checked exception unchanged from methods that do not declare it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
            // The cast to T is unchecked and erased, so the original exception is thrown
            // unchanged. The declared RuntimeException return lets callers write throw
            // sneakyThrow(e), so the compiler sees that branch end.
            throw (T) throwable;
        }
    }
}
