/*
 * Collects device connections from the Bluetooth, USB device and USB accessory links and turns
 * each one into a MelvofenDevice that listeners can see. All three links share one
 * ManagerCallback. It relays link success and failure to every DeviceCallback. On onNewConnection
 * it binds the Connection to a device kept in the id-keyed devices map, interrupts the processing
 * thread of that device's previous connection and starts the new one. usbLink is also kept apart
 * from links so a UsbRetryTask can rescan USB devices after a connection fails.
 */
package device.transport;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.bluetooth.BluetoothDevicesManager;
import device.events.DeviceCallback;
import com.melvofen.android.utils.Logger;
import app.usb.UsbDeviceManager;

import com.melvofen.android.swivlconnect.device.MelvofenGeneration;
import com.melvofen.android.swivlconnect.device.MelvofenDevice;
import com.melvofen.android.swivlconnect.device.UseCase;

import usbaccessory.UsbAccessoryManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.camera.CameraCharacteristicsUtils;

public class ConnectManager {

    /**
     * Handed to UsbRetryTask by Connection.ProcessingThread after a stream failure, so the retry
     * rescans through this manager's usbLink.
     */
    public static ConnectManager instance;

    /**
     * Holds the Bluetooth, USB device and USB accessory links built in the constructor, which all
     * report through the same ManagerCallback.
     */
    public final Set<DeviceLink> links = new HashSet<DeviceLink>();

    public UsbDeviceManager usbLink;

    /**
     * Keyed by the id a link passes to onNewConnection. An entry is added the first time an id is
     * seen and reused on later connections with that id, so onConnected fires once per id.
     */
    public Map<String, MelvofenDevice> devices = new HashMap<String, MelvofenDevice>();
    /**
     * Notified in list order of link results, link failures and newly stored devices.
     */
    public List<DeviceCallback> listeners = new ArrayList<DeviceCallback>();
    /**
     * While false, a new AOA connection makes onNewConnection turn the device's special audio mode
     * off for the classroom use case.
     */
    public boolean aoaEnabled = false;

    public ConnectManager(Context context) {
        ManagerCallback callback = new ManagerCallback();

        links.add(new BluetoothDevicesManager(context, callback));

        // Also stored in usbLink so UsbRetryTask can ask this link to scan existing devices again.
        usbLink = new UsbDeviceManager(context, callback);
        links.add(usbLink);
        links.add(new UsbAccessoryManager(context, callback));
    }

    /**
     * Holds no state of its own: its methods read and change the outer manager's listeners and
     * devices.
     */
    public class ManagerCallback implements ConnectionListener {

        public void notifyConnected(DeviceLink link) {
            CameraCharacteristicsUtils.checkMainThread(true);
            if (listeners.size() > 0) {
                for (DeviceCallback dc: listeners) {
                    dc.onResult(link);
                }
            }
        }

        public void notifyConnectionFailed(Exception e, DeviceLink link) {
            CameraCharacteristicsUtils.checkMainThread(true);
            if (listeners.size() > 0) {
                for (DeviceCallback dc: listeners) {
                    dc.onError(e, link);
                }
            }
        }

        /**
         * Reuses the device already stored under id, so a reconnect keeps the same MelvofenDevice.
         */
        public void onNewConnection(String id, String serial, Connection connection) {
            CameraCharacteristicsUtils.checkMainThread(true);
            Logger.log(Log.DEBUG, "MelvofenConnectManager", "onNewConnection");

            MelvofenDevice newDevice;
            // Only an unseen id creates a device, built from the serial; a known id keeps its
            // existing object and whatever state it holds.
            if (devices.containsKey(id)) {
                newDevice = devices.get(id);
            } else {
                newDevice = new MelvofenDevice(serial);
            }

            // note the serial number
            if (!TextUtils.isEmpty(serial)) {
                if (!serial.equals(newDevice.deviceId))
                    newDevice.deviceId = serial;
            }

            Logger.log(Log.DEBUG, "MelvofenConnectManager", "onNewConnection: binding to device: " + newDevice.deviceId);

            connection.device = newDevice;
            int generation = connection.mode;

            // stop the processing thread of a previous connection
            Connection previous = newDevice.usbTransport;
            // Without this, two processing threads would feed input into one device. The old
            // thread is interrupted, not joined, so it may still be finishing while the new one
            // starts.
            if (previous != null) {
                Connection.ProcessingThread previousThread = previous.processingThread;
                if (previousThread.isAlive()) {
                    Logger.log(Log.WARN, "MelvofenConnection", "Interrupting thread");
                    previousThread.interrupt();
                }
            }

            newDevice.usbTransport = connection;
            // find matching device generation type
            MelvofenGeneration generationType = null;
            // Linear search that matches connection.mode against each generation's value. A mode
            // that no generation carries falls back to MELVOFEN_UNKNOWN_GENERATION.
            for (MelvofenGeneration gen: MelvofenGeneration.values()) {
                if (gen.value == generation) {
                    generationType = gen;
                    break;
                }
            }

            if (generationType == null)
                generationType = MelvofenGeneration.MELVOFEN_UNKNOWN_GENERATION;

           newDevice.generation = generationType;

            // Mode 0 enables the bootloader on marker 0 and makes that marker primary.
            if (generation == 0) {
                newDevice.markers[0].setBootloaderEnabled(true);
                newDevice.setPrimaryMarker(0);
            }

            // Only a first connection under this id is stored and announced through onConnected;
            // reconnects skip both.
            if (!devices.containsKey(id)) {
                devices.put(id, newDevice);
                if (listeners.size() > 0) {
                    for (DeviceCallback dc: listeners) {
                        dc.onConnected(newDevice);
                    }
                }
            }

            Logger.log(Log.DEBUG, "MelvofenConnectManager", "onNewConnection: connecting");
            Logger.log(Log.DEBUG, "MelvofenConnectManager", "connection type: " + connection.connectionType);

            Connection transport = newDevice.usbTransport;
            // A Java thread can be started only once, so a Connection whose thread has left the
            // NEW state is logged instead of restarted, and a fresh Connection is needed.
            if (transport.device == null) {
                Logger.log(Log.ERROR, "MelvofenConnection", "Connection is not bind to device - cannot start");
            } else if (transport.processingThread.getState() != Thread.State.NEW) {
                Logger.log(Log.ERROR, "MelvofenConnection",
                        "You cannot start multiple times the same connection. Please obtain new one");
            } else {
                Logger.log(Log.DEBUG, "MelvofenConnection", "Connect to: " + transport.device.deviceId);
                transport.processingThread.start();
            }

            // Runs after the thread start, only for AOA connections and only while aoaEnabled is
            // false.
            if (!aoaEnabled && connection.connectionType == ConnectionType.AOA) {
                // switch off android-open accessory mode
                newDevice.xport_special_audio_mode(UseCase.CLASSROOM, false);
                Logger.log(Log.DEBUG, "MelvofenConnectManager", "disabling AOA mode");
            }
        }
    }

    /**
     * Callbacks each link receives; the constructor hands one ManagerCallback to all three links.
     */
    public interface ConnectionListener {
        void notifyConnected(DeviceLink link);
        void notifyConnectionFailed(Exception e, DeviceLink link);
        void onNewConnection(String id, String serial, Connection connection);
    }
}
