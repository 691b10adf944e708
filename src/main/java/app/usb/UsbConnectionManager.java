/*
 * Finds supported USB devices and hands each opened one to the ConnectManager callback as a
 * Connection. Both discovery modes push UsbDevice values through connectPorts. It filters them by
 * id, opens a device when permission exists or parks a subject in pendingDevices when it does not,
 * and then opens the serial port. Results reach ConnectedUsbSubscriber on the main thread. Attach
 * mode subscribes to deviceSubject with its attach and permission receivers registered, while
 * polling rescans the device list every five seconds. Each mode change first calls checkMainThread
 * and needs context, usbManager, the receivers, observeScheduler, pendingDevices and callback
 * already set.
 */
package app.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;


import com.melvofen.android.swivlconnect.device.MelvofenGeneration;

import app.device.monitor.LogUtil;

import app.camera.CameraCharacteristicsUtils;

import device.transport.ConnectManager;
import device.transport.Connection;
import device.transport.ConnectionType;
import device.transport.DeviceLink;

import com.melvofen.android.utils.Logger;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * USB link with two discovery modes. setEnabled() begins the attach-driven mode and start() ends it.
 * setPaused() begins polling and disconnect() ends it. Every change is reported through
 * notifyConnected.
 */
public class UsbConnectionManager implements DeviceLink {
    /**
     * The class's simple name prefixes this action; setEnabled and setPaused register their
     * permission receivers for it.
     */
    public static final String usbPermissionAction =
            UsbConnectionManager.class.getSimpleName() + "action_usb_permission_result";
    public Context context;
    public UsbManager usbManager;
    public BroadcastReceiver usbAttachedReceiver;
    public BroadcastReceiver permissionReceiver;
    public BroadcastReceiver pollingPermissionReceiver;

    public rx.Scheduler observeScheduler;
    public rx.Subscription pollingSubscription;
    public rx.Subscription permissionSubscription;
    /**
     * Set to 1 while a poll tick scans and to -1 once a scan completes or polling stops; it stays
     * 0 until the first tick.
     */
    public int pollingState;

    public rx.subjects.PublishSubject<UsbDevice> deviceSubject;
    /**
     * Subjects for devices waiting for permission, keyed by deviceKey; they block UsbDeviceFilter
     * and are cleared whenever either mode stops.
     */
    public Map<String, rx.subjects.PublishSubject<DeviceUiState>> pendingDevices;
    public ConnectManager.ConnectionListener callback;
    public Set<String> openedDeviceNames;

    @Override
    public LinkType getType() {
        return LinkType.USB;
    }

    @Override
    public boolean isConnected() {
        // True only while the attach-mode subscription is live; setEnabled and start use it as
        // their guard.
        return permissionSubscription != null && !permissionSubscription.isUnsubscribed();
    }

    public boolean isWireless() {
        return false;
    }

    @Override
    public int getStatus() {
        return pollingState;
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        // True only while the polling subscription is live; setPaused and disconnect use it as
        // their guard.
        return pollingSubscription != null && !pollingSubscription.isUnsubscribed();
    }

    @Override
    public void disconnect() {
        CameraCharacteristicsUtils.checkMainThread(true);
        // Ends polling only; a live attach-mode subscription is left as it is.
        if (isEnabled()) {
            pollingSubscription.unsubscribe();
            // Unregistering an absent receiver throws IllegalArgumentException, which is logged so
            // the rest of the teardown still runs.
            try {
                context.unregisterReceiver(pollingPermissionReceiver);
            } catch (IllegalArgumentException e) {
                Logger.log(5, "b", "Unregistering pollingUsbPermissionsReceiver receiver, that wasnt registered");
            }
            // Emptying the map lets UsbDeviceFilter admit devices again in the next run.
            pendingDevices.clear();
            pollingState = -1;
            ((ConnectManager.ManagerCallback) callback).notifyConnected(UsbConnectionManager.this);
        }
    }

    @Override
    public void setEnabled(boolean stopOnSuccess) {
        CameraCharacteristicsUtils.checkMainThread(true);
        // A repeated call while attach mode is live does nothing, so the receivers are never
        // registered twice.
        if (!isConnected()) {
            // Each run needs a new subject because start completes the old one, and a completed
            // subject emits nothing more.
            deviceSubject = rx.subjects.PublishSubject.create();

            IntentFilter permissionFilter = new IntentFilter(usbPermissionAction);
            context.registerReceiver(permissionReceiver, permissionFilter);

            IntentFilter usbAttachedFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            context.registerReceiver(usbAttachedReceiver, usbAttachedFilter);

            // Attach mode does not deduplicate serials; discoveringType 2 makes the subscriber
            // call start on success.
            permissionSubscription = connectPorts(deviceSubject.observeOn(observeScheduler), false)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new ConnectedUsbSubscriber(stopOnSuccess, 2));
            ((ConnectManager.ManagerCallback) callback).notifyConnected(UsbConnectionManager.this);
        }
    }

    @Override
    public void start() {
        CameraCharacteristicsUtils.checkMainThread(true);
        if (isConnected()) {
            // Unsubscribing first makes isConnected false, so a repeated start does nothing.
            permissionSubscription.unsubscribe();
            try {
                context.unregisterReceiver(usbAttachedReceiver);
            } catch (IllegalArgumentException e) {
                Logger.log(5, "b", "Unregistering usbAttachedEventReceiver receiver, that wasnt registered");
            }
            try {
                context.unregisterReceiver(permissionReceiver);
            } catch (IllegalArgumentException e) {
                Logger.log(5, "b", "Unregistering pollingUsbPermissionsReceiver receiver, that wasnt registered");
            }
            // setEnabled creates a new subject, so this one is finished for good.
            deviceSubject.onCompleted();
            pendingDevices.clear();
            ((ConnectManager.ManagerCallback) callback).notifyConnected(UsbConnectionManager.this);
        }
    }

    @Override
    public void setPaused(boolean stopOnSuccess) {
        CameraCharacteristicsUtils.checkMainThread(true);
        if (!isEnabled()) {
            IntentFilter permissionFilter = new IntentFilter(usbPermissionAction);
            context.registerReceiver(pollingPermissionReceiver, permissionFilter);

            TimeUnit timeUnit = TimeUnit.SECONDS;
            rx.Scheduler scheduler = rx.android.schedulers.AndroidSchedulers.mainThread();
            // Ticks at 0, 5, 10 seconds and so on, on the main thread; each tick sets
            // pollingState, moves to observeScheduler, becomes the current device list through
            // DeviceListLoader, and passes through connectPorts with serial deduplication.
            pollingSubscription =
                    connectPorts(rx.Observable.interval(0L, 5L, timeUnit, scheduler)
                                    .doOnNext(new PollingStartAction(this))
                                    .observeOn(observeScheduler)
                                    .flatMap(new DeviceListLoader(this))
                                    .observeOn(observeScheduler), true)
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new ConnectedUsbSubscriber(stopOnSuccess, 1));
            ((ConnectManager.ManagerCallback) callback).notifyConnected(UsbConnectionManager.this);
        }
    }

    /**
     * Final consumer for both modes, on the main thread: it can stop its own mode, then wraps each
     * opened DeviceUiState in a Connection for the callback.
     */
    public class ConnectedUsbSubscriber extends rx.Subscriber {
        public final boolean stopOnSuccess;
        /**
         * 1 for polling and 2 for attach mode; onNext uses it to pick which mode to stop.
         */
        public final int discoveringType;

        public ConnectedUsbSubscriber(boolean stopOnSuccess, int discoveringType) {
            this.stopOnSuccess = stopOnSuccess;
            this.discoveringType = discoveringType;
        }

        @Override
        public void onCompleted() {
        }

        /**
         * Errors are only logged; after onError RxJava unsubscribes, so the matching isConnected
         * or isEnabled turns false.
         */
        @Override
        public void onError(Throwable th) {
            Logger.log(6, "b", "ConnectedUsbSubscriber onError(), discoveringType = " + this.discoveringType + " : " + th);
        }

        @Override
        public void onNext(Object obj) {
            DeviceUiState deviceUiState = (DeviceUiState) obj;
            LogUtil.appendAndLog(new StringBuilder("ConnectedUsbSubscriber onNext(): ").append(deviceUiState.getSerial())
                    .append(", stopOnSuccess = ").append(stopOnSuccess).append(", discoveringType = "), this.discoveringType, 4, "b");
            // With stopOnSuccess, type 1 calls disconnect and type 2 calls start, so discovery
            // ends after the first device; any other type stops nothing, and the connection is
            // delivered either way.
            if (stopOnSuccess) {
                int i = this.discoveringType;
                if (i != 1) {
                    if (i == 2) {
                        start();
                    }
                } else {
                    disconnect();
                }
            }
            ConnectManager.ConnectionListener listener = callback;
            String serial = deviceUiState.getSerial();
            String deviceName = deviceUiState.udev.getDeviceName();
            UsbDevice udev = deviceUiState.udev;
            int productId = udev.getProductId();
            // Product id 0xA1DC maps to G3, 0xA36A to G4, and anything else to the unknown
            // generation; that generation's value goes into the Connection.
            MelvofenGeneration generation = productId != 0xA1DC ? productId != 0xA36A ? MelvofenGeneration.MELVOFEN_UNKNOWN_GENERATION :
                    MelvofenGeneration.MELVOFEN_G4 : MelvofenGeneration.MELVOFEN_G3;
            ((ConnectManager.ManagerCallback) listener).onNewConnection(serial, deviceName,
                    new Connection(deviceUiState, generation.value, ConnectionType.USB));
        }
    }

    /**
     * Devices that pass UsbDeviceFilter are opened one at a time in arrival order; concatMap waits
     * for each inner stream to complete, so a device still waiting for permission holds back the
     * ones after it.
     */
    public final rx.Observable<DeviceUiState> openDeviceStream(rx.Observable<UsbDevice> devices) {
        rx.Observable<UsbDevice> filtered = devices.filter(new UsbDeviceFilter(this));
        rx.functions.Func1 openDevice = new rx.functions.Func1() {
            @Override
            public Object call(Object obj) {
                return doOpenDevice((UsbDevice) obj);
            }
        };
        // a single-value source is mapped directly, anything else is concatenated with a prefetch of 2
        return filtered.concatMap(openDevice);
    }

    public final rx.Observable<DeviceUiState> connectPorts(rx.Observable<UsbDevice> devices, boolean unique) {
        if (unique) {
            // Each polling run starts with an empty serial set, so devices seen in an earlier run
            // are accepted again.
            openedDeviceNames = new HashSet<>();
        }
        rx.Observable<DeviceUiState> openDevice = openDeviceStream(devices);
        rx.Observable<DeviceUiState> sink = unique ? openDevice.filter(new DistinctSerialFilter(this)) : openDevice;

        return sink
                .filter(new rx.functions.Func1() {
                    @Override
                    public Object call(Object obj) {
                        DeviceUiState deviceUiState = (DeviceUiState) obj;
                        try {
                            Logger.log(3, "b", "trying to open usb port " + deviceUiState.getSerial() + " : " +
                                    Thread.currentThread().getName());
                            deviceUiState.open();
                            return true;
                        } catch (IOException e) {
                            Logger.log(5, "b", "Was not able to open usb serial port for " + deviceUiState.getSerial() + " " + e);
                            openedDeviceNames.remove(deviceUiState.getSerial());
                            return false;
                        }
                    }
                });
    }

    /**
     * With permission, any exception while opening is logged, not propagated, and an empty Observable is
     * returned.
     */
    private rx.Observable<DeviceUiState> doOpenDevice(UsbDevice device) {
        rx.Observable observable;
        if (this.usbManager.hasPermission(device)) {
            try {
                // Pairs the device with the UsbDeviceConnection from openDevice; the serial port
                // itself is opened later in connectPorts.
                observable = rx.Observable.just(new DeviceUiState(device, this.usbManager.openDevice(device)));
            } catch (Exception e) {
                Logger.log(6, "b", e);
                observable = rx.Observable.empty();
            }
        } else {
            // no permission yet: park a subject that is registered under the device key once subscribed
            rx.subjects.PublishSubject subject = rx.subjects.PublishSubject.create();
            PermissionGrantedAction action = new PermissionGrantedAction(this, device, subject);
            // Nothing in this method emits on the subject; a value can only come through the entry
            // in pendingDevices.
            observable = subject.doOnSubscribe(action);
        }
        // All three branches continue on observeScheduler, so the port opening downstream runs
        // there.
        return observable.observeOn(observeScheduler);
    }

    public static String deviceKey(UsbConnectionManager manager, UsbDevice device) {
        // Vendor id and product id in decimal, joined by a colon: vendor 10 and product 20 give
        // "10:20". Devices that share both ids share one key.
        return String.valueOf(new StringBuilder().append(device.getVendorId()).append(":").append(device.getProductId()));
    }
}
