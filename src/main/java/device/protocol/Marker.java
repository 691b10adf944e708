/*
 * Holds the live state of one marker attached to a device, with most fields volatile so other
 * threads read current values. Each setter compares the new value with the stored one and only on
 * a change calls device.notifyListeners with the matching marker event. setConnected(false) clears
 * the state through reset. Volume is reconciled by queuing SET_MARKER_VOLUME commands on the
 * device's commandSender until the reported volume equals targetVolume. Bootloader reports are
 * forwarded to a MarkerFirmwareUpdater that setBootloaderEnabled creates; the marker at index 127
 * keeps that updater for its whole life.
 */
package device.protocol;

import com.melvofen.android.swivlconnect.device.ButtonEvent;
import com.melvofen.android.swivlconnect.device.DectRegion;
import com.melvofen.android.swivlconnect.device.DeviceCommand;
import com.melvofen.android.swivlconnect.device.DeviceGeneration;
import com.melvofen.android.swivlconnect.device.MarkerColor;
import com.melvofen.android.swivlconnect.device.MarkerFirmwareUpdater;
import com.melvofen.android.swivlconnect.device.MelvofenDevice;

import device.events.DeviceEvent;

import com.melvofen.android.utils.Logger;

import java.util.Arrays;
import java.util.Objects;

public final class Marker {
    public DectRegion session;
    public final int index;
    public final MelvofenDevice device;
    public volatile boolean connected = false;
    public volatile boolean active = false;
    public volatile boolean primary = false;
    public volatile boolean charging = false;
    public volatile Integer battery = null;
    public volatile byte[] firmwareVersion = null;
    public volatile DeviceGeneration status = null;
    public volatile Boolean bootMode = null;
    public volatile int buttonState = 0;
    public volatile Integer volume = null;
    public volatile MarkerColor color = null;
    public volatile String name = null;
    public volatile int signalOffset = -12;
    public volatile int unusedCount = 0;
    public volatile int retryCount = 0;
    public volatile boolean externalMic = false;
    /**
     * Created on demand by setBootloaderEnabled(true) and dropped on disable, except at index 127,
     * where it is only reset.
     */
    public MarkerFirmwareUpdater bootloader = null;
    public volatile Integer targetVolume = null;

    /**
     * reset runs before any setter, so a new marker starts disconnected with retryCount 20, not
     * the field's initial 0.
     */
    public Marker(MelvofenDevice device, int index) {
        this.device = device;
        this.index = index;
        reset();
        // index 127 is reserved for a marker in bootloader mode
        if (index == 127) {
            setBootloaderEnabled(true);
        }
    }

    public void setStatus(DeviceGeneration deviceGeneration) {
        this.status = deviceGeneration;
    }

    public String getFirmwareVersion() {
        if (this.firmwareVersion == null) {
            return null;
        }
        // Byte 1 is printed as the major part and byte 0 as the two-digit minor part, so {5, 3}
        // becomes "3.05". The array needs at least two bytes.
        return String.format("%d.%02d", Byte.valueOf(this.firmwareVersion[1]), Byte.valueOf(this.firmwareVersion[0]));
    }

    public void setTargetVolume(Integer targetVolume) {
        this.targetVolume = targetVolume;
        if (targetVolume != null && targetVolume != this.volume) {
            // The command carries the marker index first and the requested level second.
            int[] params = {this.index, targetVolume};
            MelvofenCommandExecutor commandSender = this.device.commandSender;
            commandSender.pending.add(commandSender.new PendingCommand(DeviceCommand.SET_MARKER_VOLUME, params));
        }
        Logger.log(3, "MelvofenMarker", "setVolume: " + targetVolume);
    }

    public boolean hasBootloader() {
        return this.bootloader != null;
    }

    public boolean isUpdating() {
        MarkerFirmwareUpdater markerFirmwareUpdater = this.bootloader;
        return markerFirmwareUpdater != null && markerFirmwareUpdater.updateState != MarkerFirmwareUpdater.MarkerUpdateState.IDLE;
    }

    /**
     * reset clears active on disconnect, so each new connection can raise MARKER_ACTIVE once more.
     * The call does nothing while the marker is disconnected.
     */
    public void activate() {
        if (!this.active && this.connected) {
            this.active = true;
            this.device.notifyListeners(DeviceEvent.MARKER_ACTIVE, this, Boolean.valueOf(this.active));
        }
    }

    public void setBattery(int level) {
        // Levels outside 0..100 are ignored. A change of 3 or less from the stored level raises no
        // event and does not update the stored level. Example: stored 80, a report of 83 is
        // ignored, and a later report of 86 (difference 6) is stored and raises an event.
        if (level >= 0 && level <= 100) {
            Integer current = this.battery;
            if (current == null || Math.abs(level - current.intValue()) > 3) {
                this.battery = Integer.valueOf(level);
                this.device.notifyListeners(DeviceEvent.MARKER_BATTERY, this, Integer.valueOf(level));
            }
        }
    }

    public void setConnected(boolean connected) {
        if (this.connected == connected) {
            return;
        }
        this.connected = connected;
        // On disconnect, listeners get MARKER_ACTIVE false and then MARKER_CONNECT false, even if
        // the marker was never activated. On connect they get only MARKER_CONNECT true.
        if (!connected) {
            reset();
            this.device.notifyListeners(DeviceEvent.MARKER_ACTIVE, this, Boolean.FALSE);
        }
        this.device.notifyListeners(DeviceEvent.MARKER_CONNECT, this, Boolean.valueOf(connected));
    }

    public void setExternalMic(boolean externalMic) {
        // No change check here: every call raises MARKER_EXTERNAL_MIC.
        this.externalMic = externalMic;
        this.device.notifyListeners(DeviceEvent.MARKER_EXTERNAL_MIC, this, Boolean.valueOf(externalMic));
    }

    public void setFirmwareVersion(byte[] version) {
        // Compares by content, so the same version in a new array raises no event. Two nulls also
        // count as equal.
        if (Arrays.equals(version, this.firmwareVersion)) {
            return;
        }
        this.firmwareVersion = version;
        this.device.notifyListeners(DeviceEvent.MARKER_FW_VERSION, this, version);
    }

    public void setCharging(boolean charging) {
        if (this.charging == Boolean.valueOf(charging).booleanValue()) {
            return;
        }
        this.charging = charging;
        this.device.notifyListeners(DeviceEvent.MARKER_CHARGING, this, Boolean.valueOf(this.charging));
    }

    public void setVolume(int volumeLevel) {
        if (!Integer.valueOf(volumeLevel).equals(this.volume)) {
            this.volume = Integer.valueOf(volumeLevel);
            this.device.notifyListeners(DeviceEvent.MARKER_VOLUME, this, Integer.valueOf(volumeLevel));
        }
        // keep asking the marker for the requested volume until it reports it
        if (this.targetVolume != null && this.targetVolume.intValue() != volumeLevel) {
            int[] params = {this.index, this.targetVolume};
            MelvofenCommandExecutor commandSender = this.device.commandSender;
            commandSender.pending.add(commandSender.new PendingCommand(DeviceCommand.SET_MARKER_VOLUME, params));
        }
    }

    /**
     * primary, externalMic, status, name, targetVolume, unusedCount and bootloader are left as
     * they are.
     */
    public void reset() {
        this.connected = false;
        this.active = false;
        this.charging = false;
        this.battery = null;
        this.firmwareVersion = null;
        this.bootMode = null;
        this.buttonState = 0;
        this.volume = null;
        this.color = null;
        this.signalOffset = -12;
        this.retryCount = 20;
        this.session = null;
    }

    public void setBootloaderEnabled(boolean enabled) {
        if (enabled && this.bootloader == null) {
            this.bootloader = new MarkerFirmwareUpdater(this);
        }
        if (!enabled) {
            MarkerFirmwareUpdater markerFirmwareUpdater = this.bootloader;
            if (markerFirmwareUpdater != null) {
                markerFirmwareUpdater.reset();
                if (this.index != 127) {
                    this.bootloader = null;
                }
            }
        }
    }

    public void setBootMode(boolean bootMode) {
        // Boolean.valueOf returns the shared TRUE or FALSE instance, so == compares values here.
        // The field starts as null, so the first call always raises an event.
        if (this.bootMode == Boolean.valueOf(bootMode)) {
            return;
        }
        this.bootMode = Boolean.valueOf(bootMode);
        this.device.notifyListeners(DeviceEvent.MARKER_BOOT_MODE, this, Boolean.valueOf(bootMode));
    }

    public void setButtonState(int buttonState) {
        if (this.buttonState == buttonState) {
            return;
        }
        this.buttonState = buttonState;
        this.device.notifyListeners(DeviceEvent.MARKER_BUTTON_STATE, this, Integer.valueOf(buttonState));
    }

    public void setColor(int colorIndex) {
        MarkerColor markerColor;
        // Any index outside the enum, such as -1, maps to MarkerColor.NONE.
        if (colorIndex >= 0 && colorIndex < MarkerColor.values().length) {
            markerColor = MarkerColor.values()[colorIndex];
        } else {
            markerColor = MarkerColor.NONE;
        }
        if (markerColor != this.color) {
            this.color = markerColor;
            this.device.notifyListeners(DeviceEvent.MARKER_COLOR, this, markerColor);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Identity is the index together with the owning device, matching hashCode.
        if (obj != null && getClass() == obj.getClass()) {
            Marker marker = (Marker) obj;
            return this.index == marker.index && this.device.equals(marker.device);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (this.device.hashCode() * 31) + this.index;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("marker[");
        builder.append(this.index);
        builder.append("] ");
        builder.append(this.primary ? "PM" : "SM");
        builder.append(" (color ");
        Object colorText = this.color;
        if (colorText == null) {
            colorText = "not set";
        }
        builder.append(colorText);
        builder.append(")");
        return builder.toString();
    }

    /**
     * flashState 0 clears expectedOffset. flashState 1 builds it from the two bytes, so 0x12 and
     * 0x34 give 0x1234 = 4660. flashState 2 stores the bytes as runOptions. commandResult is
     * stored as waitCount. A commandResult of 2 is treated as an error only while an update is
     * running and ends processing; any other result goes to checkBootloaderState.
     */
    public void onBootloaderState(int flashState, int commandResult, int hiByte, int loByte) {
        MarkerFirmwareUpdater markerFirmwareUpdater = this.bootloader;
        if (markerFirmwareUpdater != null) {
            Objects.requireNonNull(markerFirmwareUpdater);
            Logger.log(3, "MelvofenMarkerUpdater", "newBootloaderState flashState = " + flashState + ", commandResult = " + commandResult + ", hiByte = " + String.format("%02X", Integer.valueOf(hiByte)) + ", loByte = " + String.format("%02X", Integer.valueOf(loByte)));
            markerFirmwareUpdater.waitCount = commandResult;
            markerFirmwareUpdater.flashState = flashState;
            if (flashState != 0) {
                if (flashState != 1) {
                    if (flashState == 2) {
                        byte[] runOptions = markerFirmwareUpdater.runOptions;
                        runOptions[0] = (byte) hiByte;
                        runOptions[1] = (byte) loByte;
                    }
                } else {
                    markerFirmwareUpdater.expectedOffset = (hiByte << 8) + loByte;
                }
            } else {
                markerFirmwareUpdater.expectedOffset = 0;
            }
            if (commandResult == 2) {
                if (markerFirmwareUpdater.updateState != MarkerFirmwareUpdater.MarkerUpdateState.IDLE) {
                    markerFirmwareUpdater.onUpdateCommandError();
                    return;
                }
                return;
            }
            markerFirmwareUpdater.checkBootloaderState();
        }
    }

    public void onButtonEvent(int button, boolean shortPress, boolean longPress) {
        DeviceEvent deviceEvent = DeviceEvent.MARKER_BUTTON_EVENT;
        // each button has two events: even index for a short press, odd index for a long press
        if (button < 0 || (button * 2) + 1 >= ButtonEvent.values().length) {
            Logger.log(6, "MelvofenMarker", "onButtonEvent: unknown button " + button);
            return;
        }
        // Example: button 1 maps to index 2 for a short press and index 3 for a long press. When
        // both flags are set the long press wins, and with neither set no event is sent.
        if (longPress) {
            this.device.notifyListeners(deviceEvent, this, ButtonEvent.values()[(button * 2) + 1]);
        } else if (shortPress) {
            this.device.notifyListeners(deviceEvent, this, ButtonEvent.values()[button * 2]);
        }
    }
}
