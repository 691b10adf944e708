package app.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import cb.t_2;
import cb.y_2;

import com.melvofen.android.swivlconnect.device.MelvofenGeneration;

import app.device.monitor.LogUtil;

import camera.CameraCharacteristicsUtils;

import device.transport.ConnectManager;
import device.transport.Connection;
import device.transport.ConnectionType;
import device.transport.DeviceLink;

import logging.Logger;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * USB link with two discovery modes. connect() begins the attach-driven mode and start() ends it.
 * setPaused() begins polling and disconnect() ends it. Every change is reported through
 * notifyConnected.
 */
public class UsbConnectionManager implements DeviceLink {
    /**
     * Both permissionReceiver and pollingPermissionReceiver filter on this action string.
     */
    public static final String usbPermissionAction =
            UsbConnectionManager.class.getSimpleName() + "action_usb_permission_result";
    public Context context;
    public UsbManager usbManager;
    public BroadcastReceiver usbAttachedReceiver;
    public BroadcastReceiver permissionReceiver;
    public BroadcastReceiver pollingPermissionReceiver;

    public xa.g_2 observeScheduler;
    public xa.i_2 pollingSubscription;
    public xa.i_2 permissionSubscription;
    /**
     * Set to 1 while a poll cycle runs, and to -1 when the cycle completes or polling stops.
     */
    public int pollingState;

    public mb.d_2<UsbDevice> deviceSubject;
    /**
     * Keyed by deviceKey (vendor:product). While it holds any entry, UsbDeviceFilter rejects every
     * device.
     */
    public Map<String, mb.d_2<DeviceUiState>> pendingDevices;
    public ConnectManager.ConnectionListener callback;
    /**
     * Serials already passed on in polling mode; replaced with an empty set on each
     * connectPorts(..., true).
     */
    public Set<String> openedDeviceNames;

    @Override
    public LinkType getType() {
        return LinkType.USB;
    }

    @Override
    public boolean isConnected() {
        // Tracks the attach-driven subscription, while isEnabled tracks the polling one.
        return permissionSubscription != null && !permissionSubscription.a();
    }

    @Override
    public boolean isWireless() {
        return false;
    }

    @Override
    public int getStatus() {
        return pollingState;
    }

    @Override
    public boolean isEnabled() {
        return pollingSubscription != null && !pollingSubscription.a();
    }

    @Override
    public void disconnect() {
        CameraCharacteristicsUtils.checkState(true);
        if (isEnabled()) {
            pollingSubscription.b();
            try {
                // Unregistering a receiver that was never registered throws
                // IllegalArgumentException; it is logged and ignored so teardown still finishes.
                context.unregisterReceiver(pollingPermissionReceiver);
            } catch (IllegalArgumentException e) {
                Logger.log(5, "b", "Unregistering pollingUsbPermissionsReceiver receiver, that wasnt registered");
            }
            pendingDevices.clear();
            // Reset so getStatus() does not keep reporting a poll in progress after polling stops.
            pollingState = -1;
            ((ConnectManager.LinkListener) callback).notifyConnected(UsbConnectionManager.this);
        }
    }

    @Override
    public void connect(boolean stopOnSuccess) {
        CameraCharacteristicsUtils.checkState(true);
        if (!isConnected()) {
            // A new subject on every connect feeds this attach-driven session.
            mb.g_2 subjectState = new mb.g_2<>();
            subjectState.h = new mb.c_2(subjectState);
            deviceSubject = new mb.d_2<>(subjectState, subjectState);

            IntentFilter permissionFilter = new IntentFilter(usbPermissionAction);
            context.registerReceiver(permissionReceiver, permissionFilter);

            IntentFilter usbAttachedFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            context.registerReceiver(usbAttachedReceiver, usbAttachedFilter);

            // Not unique, so serials are not deduplicated here. discoveringType 2 makes
            // stopOnSuccess call start().
            permissionSubscription = connectPorts(deviceSubject.i(observeScheduler), false)
                    .i(za.a_2.a())
                    .k(new ConnectedUsbSubscriber(stopOnSuccess, 2));
            ((ConnectManager.LinkListener) callback).notifyConnected(UsbConnectionManager.this);
        }
    }

    @Override
    public void start() {
        CameraCharacteristicsUtils.checkState(true);
        if (isConnected()) {
            // The subscription is ended before the receivers are removed.
            permissionSubscription.b();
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
            deviceSubject.d();
            pendingDevices.clear();
            ((ConnectManager.LinkListener) callback).notifyConnected(UsbConnectionManager.this);
        }
    }

    @Override
    public void setPaused(boolean stopOnSuccess) {
        CameraCharacteristicsUtils.checkState(true);
        if (!isEnabled()) {
            IntentFilter permissionFilter = new IntentFilter(usbPermissionAction);
            context.registerReceiver(pollingPermissionReceiver, permissionFilter);

            TimeUnit timeUnit = TimeUnit.SECONDS;
            xa.g_2 scheduler = za.a_2.a();
            // Each emission runs PollingStartAction, then DeviceListLoader. unique=true opens a
            // serial seen on several polls only once per polling session.
            pollingSubscription =
                    connectPorts(xa.c_2.a(new t_2(0L, 5L, timeUnit, scheduler))
                                    .b(new PollingStartAction(this))
                                    .i(observeScheduler)
                                    .g(new DeviceListLoader(this))
                                    .i(observeScheduler), true)
                            .i(za.a_2.a())
                            .k(new ConnectedUsbSubscriber(stopOnSuccess, 1));
            ((ConnectManager.LinkListener) callback).notifyConnected(UsbConnectionManager.this);
        }
    }

    /**
     * discoveringType 1 is polling and stops via disconnect(); 2 is attach-driven and stops via
     * start(). Other values never stop.
     */
    public class ConnectedUsbSubscriber extends xa.h_2 {
        public final boolean stopOnSuccess;
        public final int discoveringType;

        public ConnectedUsbSubscriber(boolean stopOnSuccess, int discoveringType) {
            this.stopOnSuccess = stopOnSuccess;
            this.discoveringType = discoveringType;
        }

        @Override
        public void d() {
        }

        @Override
        public void c(Throwable th) {
            // Errors are only logged; the listener is not told.
            Logger.log(6, "b", "ConnectedUsbSubscriber onError(), discoveringType = " + this.discoveringType + " : " + th);
        }

        @Override
        public void e(Object obj) {
            DeviceUiState deviceUiState = (DeviceUiState) obj;
            LogUtil.appendAndLog(new StringBuilder("ConnectedUsbSubscriber onNext(): ").append(deviceUiState.getSerial())
                    .append(", stopOnSuccess = ").append(stopOnSuccess).append(", discoveringType = "), this.discoveringType, 4, "b");
            // With stopOnSuccess the discovery mode is stopped before this connection is reported
            // to the listener.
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
            // 0xA1DC maps to G3 and 0xA36A to G4. Every device here passed UsbDeviceFilter, which
            // admits only these two ids.
            MelvofenGeneration generation = productId != 0xA1DC ? productId != 0xA36A ? MelvofenGeneration.MELVOFEN_UNKNOWN_GENERATION :
                    MelvofenGeneration.MELVOFEN_G4 : MelvofenGeneration.MELVOFEN_G3;
            ((ConnectManager.LinkListener) listener).onNewConnection(serial, deviceName,
                    new Connection(deviceUiState, generation.code, ConnectionType.USB));
        }
    }

    /**
     * Keeps devices accepted by UsbDeviceFilter and maps each one through doOpenDevice.
     */
    public final xa.c_2<DeviceUiState> openDeviceStream(xa.c_2<UsbDevice> devices) {
        xa.c_2<UsbDevice> filtered = devices.f(new UsbDeviceFilter(this));
        bb.d_2 openDevice = new bb.d_2() {
            @Override
            public Object call(Object obj) {
                return doOpenDevice((UsbDevice) obj);
            }
        };
        // a single-value source is mapped directly, anything else is concatenated with a prefetch of 2
        return filtered instanceof fb.i_2
                ? ((fb.i_2) filtered).n(openDevice)
                : xa.c_2.a(new cb.d_2<>(filtered, openDevice, 2, 0));
    }

    /**
     * Opens each state's port and passes on only the states that opened. With unique, serials from
     * an earlier polling session are discarded first.
     */
    public final xa.c_2<DeviceUiState> connectPorts(xa.c_2<UsbDevice> devices, boolean unique) {
        if (unique) {
            openedDeviceNames = new HashSet<>();
        }
        xa.c_2<DeviceUiState> openDevice = openDeviceStream(devices);
        xa.c_2<DeviceUiState> sink = unique ? openDevice.f(new DistinctSerialFilter(this)) : openDevice;

        return sink
                .f(new bb.d_2() {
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
                            // Forget the serial on failure so a later poll may try this device
                            // again.
                            openedDeviceNames.remove(deviceUiState.getSerial());
                            return false;
                        }
                    }
                });
    }

    /**
     * With permission, any exception while opening is logged, not propagated, and cb.a_2.d is
     * returned.
     */
    private xa.c_2<DeviceUiState> doOpenDevice(UsbDevice device) {
        xa.c_2 observable;
        if (this.usbManager.hasPermission(device)) {
            try {
                observable = new fb.i_2<>(new DeviceUiState(device, this.usbManager.openDevice(device)));
            } catch (Exception e) {
                Logger.log(6, "b", e);
                observable = cb.a_2.d;
            }
        } else {
            // no permission yet: park a subject that is registered under the device key once subscribed
            mb.g_2 subjectState = new mb.g_2<>();
            subjectState.h = new mb.c_2(subjectState);
            mb.d_2 subject = new mb.d_2<>(subjectState, subjectState);
            PermissionGrantedAction action = new PermissionGrantedAction(this, device, subject);
            y_2 operator = new y_2<>(action);
            observable = xa.c_2.a(new cb.i_2<>(subjectState, operator));
        }
        return observable.i(observeScheduler);
    }

    /**
     * Vendor and product ids only, e.g. vendor 0x0483 and product 0xA1DC give "1155:41436". Two
     * identical devices share one key.
     */
    public static String deviceKey(UsbConnectionManager manager, UsbDevice device) {
        return String.valueOf(new StringBuilder().append(device.getVendorId()).append(":").append(device.getProductId()));
    }
}
