/*
 * Keeps the host-side state of one base unit, its eight addressable markers and a broadcast marker
 * at address 127, and turns changes in that state into listener events and queued device commands.
 * Raw transport bytes enter through handleXportInput, which settles acknowledgements against
 * xport's sent-frame queue, assembles and checks incoming frames, passes each good payload to
 * MelvofenPacketUtils.parsePacket and returns the bytes xport has buffered for sending. Most
 * setters store a value only when it differs from the current one and then call notifyListeners,
 * which posts one EventDispatchTask per registered listener to the main looper. The xport_* and
 * start*Update methods append PendingCommand entries to commandSender.pending and refuse while
 * active is false; onActivated sets active, and setConnected(false) clears it through reset(). The
 * three on*UpdateState methods advance the marker, base and link DECT firmware updaters from
 * flash-state reports.
 */
package com.melvofen.android.swivlconnect.device;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;

import device.events.ConfigKey;
import device.events.ConnectorType;
import device.events.DeviceEvent;
import device.events.DeviceEventListener;
import device.events.DeviceProperty;
import device.events.EventDispatchTask;
import device.events.LinkEvent;
import device.events.TiltState;

import device.protocol.DeliveredFrame;
import device.protocol.Marker;
import device.protocol.PairedDevice;
import device.protocol.MelvofenCommandExecutor;
import device.protocol.MelvofenCommandExecutor.PendingCommand;
import device.protocol.XportProtocol;
import device.transport.ConnectManager.ConnectionListener;
import device.transport.Connection;

import com.melvofen.android.utils.Logger;

import app.melvofen.packet.MelvofenPacketUtils;

import app.device.monitor.DeviceEventHandler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MelvofenDevice {
    public volatile int packet_counter;
    public volatile int int_done;
    /**
     * limitTop through tiltConfigMarker hold null for "not yet reported", and reset() puts them
     * back to null; the setters below treat null as differing from any reported value, so the
     * first report after a reset always posts an event.
     */
    public volatile Boolean limitTop;
    public volatile Boolean limitBottom;
    public volatile Boolean paused;
    public volatile Boolean bootMode;
    public volatile Boolean linkBootMode;
    public volatile Integer tiltConfigBase;
    public volatile Integer tiltConfigMarker;
    public volatile boolean recording;
    public volatile Boolean requestedAutoTilt;
    public volatile Boolean autoTilt;
    public volatile DeviceKind requestedAudioConnectorType;
    public volatile DeviceKind audioConnectorType;
    public volatile AudioMode audioMode;
    public volatile Boolean requestedIrTracking;
    public volatile Boolean irTracking;
    public volatile Boolean statusFlag;
    public volatile Boolean latchedFlag;
    public volatile UseCase specialAudioMode;
    public boolean updatePending;
    public boolean aoaProtocolSupported;
    public boolean usbDeviceModeSupported;
    public volatile UsbMode usbMode;
    public volatile ConnectionListener connectionListener;
    public volatile boolean usbDeviceModeConnected;
    public volatile boolean linkConnected;
    public volatile boolean linkReady;
    public volatile boolean usbSpeakersConnected;
    /**
     * Copy of the last mapping passed to setAudioChannelMapping, one entry per audio channel;
     * reset() empties it, so the next mapping of any nonzero length counts as changed.
     */
    public int[] audioChannelMap;
    /**
     * Marker indexes that any channel with bit 4 set is routed to in setAudioChannelMapping;
     * reset() empties it, and while it is empty a shared channel reaches no marker.
     */
    public int[] markerChannels;
    /**
     * Index into markers of the primary marker, or -1 after reset(); getPrimaryMarker returns null
     * for -1 because isValidMarkerIndex rejects it.
     */
    public volatile int primaryMarkerIndex;
    public volatile boolean connected;
    public volatile boolean active;
    public volatile String fwVersionString;
    public DeviceEventHandler session;
    public volatile String bootloaderFwVersionString;
    public volatile byte[] fwVersionNumeric;
    public DectRegion configState;
    public volatile byte[] bootloaderFwVersionNumeric;
    public int counter;
    public volatile byte[] dectHeader;
    public volatile byte[] dectImage;
    public volatile byte[] dectBuffer;
    public volatile byte[] linkDectImage;
    public volatile byte[] linkDectBuffer;
    public int[] version_numbers;
    public volatile Integer batteryLevel;
    public volatile Boolean batteryCharging;
    public volatile Boolean powerAdapterConnected;
    public volatile Integer versionByte;
    public volatile Boolean linkWireless;
    public volatile DectMode wirelessLinkState;
    public volatile byte[] linkImage;
    public volatile Boolean liveMode;
    public volatile Boolean forcedLiveMode;
    public volatile Connection usbTransport;
    /**
     * Emptied by reset(); it is a separate list from commandSender.pending, which
     * setConnected(false) clears on its own.
     */
    public volatile ArrayList<PairedDevice> pendingCommands = new ArrayList<>();
    public MelvofenGeneration generation = MelvofenGeneration.MELVOFEN_UNKNOWN_GENERATION;
    /**
     * These initializers run before the constructor body, so each helper receives this while
     * deviceId, listenersByEvent and markers are still null; their constructors must not reach for
     * those fields or raise events.
     */
    public final MelvofenCommandExecutor commandSender = new MelvofenCommandExecutor(this);
    public final XportProtocol xport = new XportProtocol(this);
    public final MelvofenDeviceUpdater deviceUpdater = new MelvofenDeviceUpdater(this);
    public final DectUpdater baseDectUpdater = new DectUpdater(this);
    public final AppFirmwareUpdater extraUpdater = new AppFirmwareUpdater(this);
    public final DectUpdaterV2 linkDectUpdater = new DectUpdaterV2(this);
    public final DectFirmwareUpdater markerDectUpdater = new DectFirmwareUpdater(this);
    /**
     * Bound to the main looper, so every listener callback from notifyListeners runs later on the
     * main thread rather than inside notifyListeners itself.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public String deviceId;
    /**
     * One listener set per DeviceEvent, indexed by ordinal(); the constructor creates all of them
     * up front so addListener and notifyListeners can index without a null check.
     */
    public List<Set<DeviceEventListener>> listenersByEvent;
    /**
     * Slots 0..7 match isValidMarkerIndex; broadcastMarker, built with address 127, sits outside
     * this array, so marker-index lookups and loops over markers never reach it.
     */
    public Marker[] markers;
    public Marker broadcastMarker;

    /**
     * The listener sets and all markers must exist before reset() runs, because reset() walks
     * markers and broadcastMarker; the set count comes from DeviceEvent.values(), so a new enum
     * constant needs no change here.
     */
    public MelvofenDevice(String deviceId) {
        this.deviceId = deviceId;
        int length = DeviceEvent.values().length;
        listenersByEvent = new ArrayList<>();
        int index = 0;
        for (int i = 0; i < length; i++) {
            listenersByEvent.add(new HashSet());
        }
        markers = new Marker[8];
        for (; index < 8; index++) {
            markers[index] = new Marker(this, index);
        }
        broadcastMarker = new Marker(this, 127);
        reset();
    }

    /**
     * Drives markerDectUpdater from one flash-state report: 0 completes, startState is the erase
     * notice, waitState acknowledges a block and asks for the next, and retryState restarts or
     * aborts. The state codes, the retry limit and the expected block values are read from the
     * updater; events go out as the MARKER_DECT_* events with the value in the first slot. A
     * report matching none of the codes is only logged.
     */
    public void onMarkerUpdateState(int flashState, int loadedBlocks, int lastBlockAddress) {
        DectFirmwareUpdater updater = this.markerDectUpdater;
        DeviceEvent progressEvent = DeviceEvent.MARKER_DECT_UPDATE_PROGRESS;
        DeviceEvent notFunctionalEvent = DeviceEvent.MARKER_DECT_NOT_FUNCTIONAL;
        DeviceEvent resultEvent = DeviceEvent.MARKER_DECT_UPDATE_RESULT;
        Logger.log(3, updater.tag,
                "newUpdateState:  flashState = " + flashState + ", loadedBlocks = " + loadedBlocks
                        + ", lastBlockAddress = " + Integer.toHexString(lastBlockAddress));
        // Completion is reported only when an update was in progress; a 0 while already IDLE sends
        // nothing, so repeated idle reports stay silent.
        if (flashState == 0) {
            DectFirmwareUpdater.DectUpdateState state = updater.updateState;
            DectFirmwareUpdater.DectUpdateState idle = DectFirmwareUpdater.DectUpdateState.IDLE;
            if (state != idle) {
                Logger.log(3, updater.tag, "newUpdateState: Update completed, switching to IDLE");
                updater.setUpdateState(idle);
                updater.reset();
                updater.device.notifyListeners(resultEvent, Boolean.TRUE, null);
            }
        } else if (flashState == updater.startState) {
            // An erase notice is expected only right after the update entered START_UPDATE; in any
            // other state it either aborts a running update with result FALSE or, when idle, tells
            // listeners the DECT needs an update.
            if (updater.updateState != DectFirmwareUpdater.DectUpdateState.START_UPDATE) {
                Logger.log(6, updater.tag,
                        "newUpdateState: Something went wrong, we received DFS_PREPARE_UPDATE while we were not expecting that.");
                if (updater.isUpdating()) {
                    Logger.log(6, updater.tag, "newUpdateState: Aborting current update");
                    updater.reset();
                    updater.device.notifyListeners(resultEvent, Boolean.FALSE, null);
                } else {
                    Logger.log(6, updater.tag,
                            "newUpdateState: Notifying user the DECT is in wrong state and DECT update is required.");
                    updater.device.notifyListeners(notFunctionalEvent, null, null);
                }
            } else {
                Logger.log(3, updater.tag, "newUpdateState: Erasing current DECT flash");
                // The progress value -1 marks the erase phase before any percentage; dectBuffer is
                // cleared here, while the base updater's path clears dectImage and dectHeader
                // instead.
                updater.device.dectBuffer = null;
                updater.device.notifyListeners(progressEvent, -1, null);
            }
        } else if (flashState == updater.waitState) {
            // Both the block count and the last block address must equal what the updater last
            // sent; a stale or duplicate report falls to the else branch and is dropped without
            // changing state.
            if (lastBlockAddress == updater.lastBlockResult && loadedBlocks == updater.blocksWritten) {
                if (updater.isUpdating()) {
                    updater.setUpdateState(DectFirmwareUpdater.DectUpdateState.WRITE_NEXT_DATA_PACKET);
                    // Integer percent, e.g. 37 of 200 blocks gives 3700 / 200 = 18; totalBlocks
                    // must be nonzero here. dataBlockIndex keeps the last percent sent, so a
                    // progress event fires only when the whole-number value moves.
                    int percent = loadedBlocks * 100 / updater.totalBlocks;
                    Logger.log(3, updater.tag, "newUpdateState: Update in progress: " + percent + "%");
                    if (percent != updater.dataBlockIndex) {
                        updater.dataBlockIndex = percent;
                        updater.device.notifyListeners(progressEvent, percent, null);
                    }
                    // Once loadedBlocks reaches totalBlocks nothing more is sent; completion then
                    // comes only from a later report of state 0 through the first branch.
                    if (loadedBlocks < updater.totalBlocks) {
                        updater.sendDataBlock(loadedBlocks);
                    }
                } else {
                    Logger.log(6, updater.tag,
                            "newUpdateState: Something went wrong, we received DFS_READY_FOR_DATA while we were not updating.");
                    Logger.log(6, updater.tag,
                            "newUpdateState: Notifying user the DECT is in wrong state and DECT update is required.");
                    updater.device.notifyListeners(notFunctionalEvent, null, null);
                }
            } else {
                Logger.log(5, updater.tag,
                        "newUpdateState: loadedBlocks or lastBlockAddress is not what we expect - ignoring the packet. Awaiting another packet.");
            }
        } else if (flashState == updater.retryState) {
            Logger.log(6, updater.tag, "newUpdateState: Something went wrong, we received DFS_ERROR.");
            if (updater.isUpdating()) {
                // The count is incremented, reset() runs, and the count is written again, so the
                // restart through parseHeader() sees the incremented value whatever reset() does
                // to it. Starting from 0 with maxRetries 3, the third error sends result FALSE and
                // leaves the updater reset.
                int retries = updater.lastBlockCount + 1;
                updater.lastBlockCount = retries;
                Logger.log(5, updater.tag, "Retry count: " + retries);
                updater.reset();
                if (retries >= updater.maxRetries) {
                    Logger.log(6, updater.tag, "Exceeding error rate - aborting current update");
                    updater.device.notifyListeners(resultEvent, Boolean.FALSE, null);
                } else {
                    Logger.log(5, updater.tag, "Retrying from the beginning.");
                    updater.lastBlockCount = retries;
                    updater.parseHeader();
                }
            } else {
                Logger.log(6, updater.tag,
                        "newUpdateState: Notifying user the DECT is in wrong state and DECT update is required.");
                updater.device.notifyListeners(notFunctionalEvent, null, null);
            }
        }
    }

    /**
     * Comparing Boolean references with != works because this class sets these fields by
     * autoboxing, which goes through Boolean.valueOf and yields the shared TRUE or FALSE
     * instances; a null field never matches. Each limit is checked and announced on its own, so
     * one call can post zero, one or two BASE_MOVE_STATE events.
     */
    public void setLimits(boolean top, boolean bottom) {
        DeviceEvent event = DeviceEvent.BASE_MOVE_STATE;
        if (limitTop != Boolean.valueOf(top)) {
            limitTop = top;
            notifyListeners(event, TiltState.LIMIT_TOP, limitTop);
        }
        if (limitBottom != Boolean.valueOf(bottom)) {
            limitBottom = bottom;
            notifyListeners(event, TiltState.LIMIT_BOTTOM, limitBottom);
        }
    }

    /**
     * Same reference comparison as setLimits; only an actual change posts BASE_MOVE_STATE with
     * TiltState.PAUSED.
     */
    public void setPaused(boolean value) {
        if (paused == Boolean.valueOf(value)) {
            return;
        }
        paused = value;
        notifyListeners(DeviceEvent.BASE_MOVE_STATE, TiltState.PAUSED, paused);
    }

    public void setPowerAdapter(boolean value) {
        if (powerAdapterConnected == Boolean.valueOf(value)) {
            return;
        }
        powerAdapterConnected = value;
        notifyListeners(DeviceEvent.BASE_JACK, ConnectorType.POWER_ADAPTER, powerAdapterConnected);
    }

    /**
     * Indexes outside 0..7 are ignored, so this cannot clear the primary marker; only reset() puts
     * the index back to -1. On a change the old marker is demoted, the new one promoted, and
     * BASE_PRIMARY_MARKER_CHANGED carries the new marker first and the previous one second, which
     * is null when there was none.
     */
    public void setPrimaryMarker(int primaryMarkerIndex) {
        DeviceEvent event = DeviceEvent.MARKER_IS_PRIMARY;
        if (!isValidMarkerIndex(primaryMarkerIndex)) {
            return;
        }
        if (this.primaryMarkerIndex != primaryMarkerIndex) {
            Marker primaryMarker = getPrimaryMarker();
            this.primaryMarkerIndex = primaryMarkerIndex;
            Marker primaryMarker2 = getPrimaryMarker();
            // The primary flags are tested before flipping, so a marker already in the target
            // state gets no MARKER_IS_PRIMARY event.
            if (primaryMarker != null && primaryMarker.primary) {
                primaryMarker.primary = false;
                primaryMarker.device.notifyListeners(event, primaryMarker, Boolean.FALSE);
            }
            if (primaryMarker2 != null && !primaryMarker2.primary) {
                primaryMarker2.primary = true;
                primaryMarker2.device.notifyListeners(event, primaryMarker2, Boolean.TRUE);
            }
            notifyListeners(DeviceEvent.BASE_PRIMARY_MARKER_CHANGED, primaryMarker2, primaryMarker);
        }
    }

    public void setSpecialAudioMode(UseCase useCase) {
        if (specialAudioMode != useCase) {
            specialAudioMode = useCase;
            notifyListeners(DeviceEvent.BASE_INFO, DeviceProperty.BASE_SPECIAL_AUDIO_MODE, useCase);
        }
    }

    /**
     * Integer values are compared with equals, not ==, because boxed Integers outside the small
     * cached range are distinct objects; a null field never equals the new value, so the first
     * report posts an event.
     */
    public void setTiltConfig(int base, int marker) {
        DeviceEvent event = DeviceEvent.BASE_STATE;
        if (!Integer.valueOf(base).equals(tiltConfigBase)) {
            tiltConfigBase = base;
            notifyListeners(event, ConfigKey.TILT_CONFIG_BASE, tiltConfigBase);
        }
        if (!Integer.valueOf(marker).equals(tiltConfigMarker)) {
            tiltConfigMarker = marker;
            notifyListeners(event, ConfigKey.TILT_CONFIG_MARKER, tiltConfigMarker);
        }
    }

    /**
     * supported must be non-null, since unboxing it throws NullPointerException; the same holds
     * for setUsbDeviceModeConnected, setAoaProtocolSupported and setLinkConnected.
     */
    public void setUsbDeviceModeSupported(Boolean supported) {
        if (usbDeviceModeSupported != supported.booleanValue()) {
            usbDeviceModeSupported = supported;
            notifyListeners(DeviceEvent.BASE_INFO, DeviceProperty.BASE_USB_DEVICE_MODE_SUPPORTED, supported);
        }
    }

    public void setUsbDeviceModeConnected(Boolean connected) {
        if (usbDeviceModeConnected != connected.booleanValue()) {
            usbDeviceModeConnected = connected;
            notifyListeners(DeviceEvent.BASE_STATE, ConfigKey.BASE_USB_DEVICE_MODE_CONNECTED, connected);
        }
    }

    public void setUsbSpeakersConnected(boolean usbSpeakersConnected) {
        if (this.usbSpeakersConnected != usbSpeakersConnected) {
            this.usbSpeakersConnected = usbSpeakersConnected;
            notifyListeners(DeviceEvent.BASE_INFO, DeviceProperty.USB_SPEAKERS_CONNECTED, usbSpeakersConnected);
        }
    }

    /**
     * Registers listener for each event named in eventsFilter; a call with no events registers
     * nothing, and a listener already in a set is not added twice. The sets are plain HashSets, so
     * adding here while notifyListeners copies one on another thread is not coordinated.
     */
    public void addListener(DeviceEventListener listener, DeviceEvent... eventsFilter) {
        for (DeviceEvent event : eventsFilter) {
            Set<DeviceEventListener> set = listenersByEvent.get(event.ordinal());
            if (!set.contains(listener)) {
                set.add(listener);
            }
        }
    }

    /**
     * Returns everything learned from the device to its unknown state without posting any event.
     * requestedAutoTilt, requestedIrTracking, requestedAudioConnectorType, connected, recording,
     * generation, usbMode and the USB support flags are left as they are, so requests made earlier
     * survive a disconnect. It also runs from the constructor, before any listener exists.
     */
    public void reset() {
        updatePending = false;
        active = false;
        fwVersionString = null;
        fwVersionNumeric = null;
        bootloaderFwVersionNumeric = null;
        bootloaderFwVersionString = null;
        dectHeader = null;
        dectImage = null;
        dectBuffer = null;
        version_numbers = null;
        batteryLevel = null;
        irTracking = null;
        latchedFlag = null;
        autoTilt = null;
        batteryCharging = null;
        powerAdapterConnected = null;
        audioConnectorType = null;
        audioMode = null;
        versionByte = null;
        linkWireless = null;
        packet_counter = 0;
        int_done = 0;
        limitTop = null;
        limitBottom = null;
        paused = null;
        bootMode = null;
        tiltConfigBase = null;
        tiltConfigMarker = null;
        primaryMarkerIndex = -1;
        audioChannelMap = new int[0];
        markerChannels = new int[0];
        configState = null;
        // Every marker slot and the broadcast marker get the same clearing; unusedCount -1 is the
        // "no audio channel" value that setAudioChannelMapping also uses.
        for (Marker marker : markers) {
            marker.reset();
            marker.setBootloaderEnabled(false);
            marker.primary = false;
            marker.name = null;
            marker.unusedCount = -1;
        }
        Marker marker = broadcastMarker;
        marker.reset();
        marker.setBootloaderEnabled(false);
        marker.primary = false;
        marker.name = null;
        marker.unusedCount = -1;
        // These link fields match what setLinkConnected(false) clears, but here they are set
        // directly and no LINK_STATE event is posted.
        linkDectImage = null;
        linkDectBuffer = null;
        linkBootMode = null;
        connectionListener = null;
        linkConnected = false;
        linkReady = false;
        pendingCommands.clear();
    }

    /**
     * Returns false while inactive and true otherwise, also when the command is only queued;
     * nothing is queued if the last reported connector type already equals connectorType. The
     * outcome of the command itself is not part of the return value.
     */
    public boolean xport_audio_connector_type(DeviceKind connectorType) {
        if (!active) {
            return false;
        }
        if (audioConnectorType == connectorType) {
            return true;
        }
        MelvofenCommandExecutor executor = commandSender;
        DeviceCommand type = DeviceCommand.SET_AUDIO_CONNECTOR_TYPE;
        executor.pending.add(executor.new PendingCommand(type, connectorType));
        Logger.log(3, "MelvofenDevice", "sendAudioConnectorType: " + connectorType);
        return true;
    }

    /**
     * Iterates a copy of the event's set, so the set can change while tasks are posted without
     * disturbing the loop. Each listener gets its own EventDispatchTask carrying this device, the
     * event and both values; values such as byte arrays are passed by reference, not copied.
     */
    public void notifyListeners(DeviceEvent event, Object value, Object extra) {
        for (DeviceEventListener listener : new HashSet<>(listenersByEvent.get(event.ordinal()))) {
            mainHandler.post(new EventDispatchTask(listener, this, event, value, extra));
        }
    }

    /**
     * Same contract as xport_audio_connector_type, checked against the reported irTracking; a null
     * (unreported) value never matches, so the command is queued.
     */
    public boolean xport_ir_tracking(boolean enabled) {
        if (!active) {
            return false;
        }
        if (irTracking == Boolean.valueOf(enabled)) {
            return true;
        }
        MelvofenCommandExecutor executor = commandSender;
        DeviceCommand type = DeviceCommand.SET_IR_TRACKING;
        Boolean value = enabled;
        executor.pending.add(executor.new PendingCommand(type, value));
        Logger.log(3, "MelvofenDevice", "sendIrTracking: " + enabled);
        return true;
    }

    /**
     * Unlike the other xport_* methods this always queues, with no comparison against
     * specialAudioMode; the parameter array is {useCase.ordinal(), 1 or 0}, e.g. the second
     * constant enabled gives {1, 1}.
     */
    public boolean xport_special_audio_mode(UseCase useCase, boolean enabled) {
        if (!active) {
            return false;
        }
        MelvofenCommandExecutor executor = commandSender;
        DeviceCommand type = DeviceCommand.SET_SPECIAL_AUDIO_MODE;
        int[] params = {useCase.ordinal(), enabled ? 1 : 0};
        executor.pending.add(executor.new PendingCommand(type, params));
        return true;
    }

    /**
     * A call with the current value does nothing. Connecting only starts xport, and active stays
     * false until onActivated runs. Disconnecting drops queued commands, marks the eight markers
     * disconnected, wipes state via reset() and posts BASE_ACTIVE false before BASE_CONNECT false.
     */
    public void setConnected(boolean connected) {
        if (this.connected == connected) {
            return;
        }
        this.connected = connected;
        if (connected) {
            xport.start();
        } else {
            commandSender.pending.clear();
            Marker[] allMarkers = markers;
            for (Marker marker : allMarkers) {
                marker.setConnected(false);
            }
            reset();
            notifyListeners(DeviceEvent.BASE_ACTIVE, Boolean.FALSE, null);
        }
        notifyListeners(DeviceEvent.BASE_CONNECT, this.connected, null);
    }

    /**
     * Stores the flag and sets commandSender.statusRequested without posting an event; the same
     * flag makes setAutoTilt ignore incoming reports while it is set.
     */
    public void setLocalRecording(boolean recording) {
        if (this.recording == recording) {
            return;
        }
        this.recording = recording;
        commandSender.statusRequested = true;
        Logger.log(3, "MelvofenDevice", "setRecording: " + recording);
    }

    /**
     * null clears the request without sending anything; a non-null request goes through
     * xport_ir_tracking, so it is queued only while active and only when it differs from the
     * reported value. setIrTracking checks it again on each report.
     */
    public void setRequestedIrTracking(Boolean requested) {
        if (requestedIrTracking == requested) {
            return;
        }
        requestedIrTracking = requested;
        Logger.log(3, "MelvofenDevice", "setRequiredIrTracking: " + requested);
        if (requested != null) {
            xport_ir_tracking(requested);
        }
    }

    /**
     * Returns true once queued; image must be non-null, since its length is read for the log after
     * queueing.
     */
    public boolean startDectUpdate(byte[] image) {
        if (!active) {
            return false;
        }
        MelvofenCommandExecutor executor = commandSender;
        DeviceCommand type = DeviceCommand.DEVICE_DECT_UPDATE;
        executor.pending.add(executor.new PendingCommand(type, image));
        Logger.log(3, "MelvofenDevice", "startDectUpdate: " + image.length);
        return true;
    }

    /**
     * Same contract as startDectUpdate, but queues DEVICE_UPDATE.
     */
    public boolean startDeviceUpdate(byte[] image) {
        if (!active) {
            return false;
        }
        MelvofenCommandExecutor executor = commandSender;
        DeviceCommand type = DeviceCommand.DEVICE_UPDATE;
        executor.pending.add(executor.new PendingCommand(type, image));
        Logger.log(3, "MelvofenDevice", "startDeviceUpdate: " + image.length);
        return true;
    }

    /**
     * Return codes: -1 inactive, -2 the main marker (see getMainMarker) reports no bootloader, -3
     * on MELVOFEN_G2 with more than one of the eight markers connected, 0 once MARKER_UPDATE is
     * queued. Checks run in that order, so an inactive device reports -1 even if other checks
     * would also fail.
     */
    public int startMarkerUpdate(byte[] image) {
        if (!active) {
            return -1;
        }
        if (!getMainMarker().hasBootloader()) {
            return -2;
        }
        if (generation == MelvofenGeneration.MELVOFEN_G2) {
            Marker[] allMarkers = markers;
            int connectedMarkers = 0;
            for (Marker marker : allMarkers) {
                if (marker.connected) {
                    connectedMarkers++;
                }
            }
            // this generation can update only with a single marker connected
            if (connectedMarkers > 1) {
                return -3;
            }
        }
        MelvofenCommandExecutor executor = commandSender;
        DeviceCommand type = DeviceCommand.MARKER_UPDATE;
        executor.pending.add(executor.new PendingCommand(type, image));
        Logger.log(3, "MelvofenDevice", "startMarkerUpdate: " + image.length);
        return 0;
    }

    /**
     * Consumes the first length bytes of data and returns the bytes to send back; an empty input
     * still runs the expiry, ack timer and output steps. Each byte is classified by its top bits:
     * 01xxxxxx is an acknowledgement and 001xxxxx a frame start at any point, even mid-frame, and
     * everything else feeds the receive state machine held in protocol.state. That state persists
     * in xport between calls, so a frame may span several calls.
     */
    public byte[] handleXportInput(byte[] data, int length) {
        XportProtocol protocol = xport;
        for (int index = 0; index < length; index++) {
            byte value = data[index];
            // Ack layout: bit 5 is the resend flag, bit 4 the toggle and bits 0..3 the
            // acknowledged sequence. An ack whose toggle differs from ackToggle is dropped whole.
            if ((value & 0xc0) == 64) {
                // acknowledgement of frames sent by us
                int resend = (value & 0x20) != 0 ? 1 : 0;
                int ackSequence = value & 0xf;
                if (((value & 0x10) != 0 ? 1 : 0) == protocol.ackToggle) {
                    ArrayList<DeliveredFrame> list = new ArrayList<>();
                    if (resend == 0) {
                        while (!protocol.sentFrames.isEmpty()) {
                            XportProtocol.SentFrame frame = protocol.sentFrames.peek();
                            int sequence = frame.sequence;
                            // (ack - seq) & 0xf measures how far a frame lies behind the ack; 15
                            // means the frame is one past it and not yet acknowledged. Example:
                            // ack 3 releases frames 1, 2 and 3 (distances 2, 1, 0) and stops at
                            // frame 4, distance (3 - 4) & 0xf = 15.
                            if ((ackSequence - sequence & 0xf) >= 15) {
                                break;
                            }
                            int requestId = frame.requestId;
                            // Frames with requestId 0 are released silently; only frames with an
                            // id produce a result.
                            if (requestId != 0) {
                                list.add(new DeliveredFrame(protocol, sequence, requestId, frame.context));
                            }
                            protocol.sentFrames.poll();
                        }
                    } else {
                        // A resend ack adopts its sequence, flips ackToggle so later acks must
                        // carry the new toggle, and empties the whole sent queue; from the first
                        // frame past the ack onward, failed stays 1 and those frames are reported
                        // with sequence -1.
                        protocol.ackSequence = ackSequence;
                        protocol.ackToggle ^= 1;
                        int failed = 0;
                        while (!protocol.sentFrames.isEmpty()) {
                            XportProtocol.SentFrame frame = protocol.sentFrames.poll();
                            int sequence = frame.sequence;
                            if ((ackSequence - sequence & 0xf) >= 15) {
                                failed = 1;
                            }
                            int requestId = frame.requestId;
                            if (requestId != 0) {
                                list.add(new DeliveredFrame(protocol, failed != 0 ? -1 : sequence, requestId,
                                        frame.context));
                            }
                        }
                    }
                    // Results are gathered first and delivered after the queue walk, so
                    // onCommandResult runs with sentFrames already updated; context must be an
                    // Integer or null, since it is cast.
                    for (DeliveredFrame delivered : list) {
                        protocol.device.commandSender.onCommandResult(delivered.sequence, delivered.requestId,
                                (Integer) delivered.context);
                    }
                }
            } else if ((value & 0xe0) == 32) {
                // start of an incoming frame
                int sequence = protocol.frameSequence = value & 0xf;
                int toggle;
                if ((value & 0x10) != 0) {
                    toggle = 1;
                } else {
                    toggle = 0;
                }
                protocol.frameToggle = toggle;
                // Only the next sequence modulo 16 with the expected toggle starts a frame, e.g.
                // after rxSequence 15 the next must be 0; the expected toggle is rxToggle flipped
                // when rxToggleFlip is 1. Any other start byte calls resync(), so a repeated frame
                // is not parsed twice.
                int expectedSequence = 0xf & protocol.rxSequence + 1;
                if ((protocol.rxToggle ^ protocol.rxToggleFlip) == toggle && expectedSequence == sequence) {
                    // The running checksum starts from the start byte itself and then XORs in the
                    // command byte, the length byte and every payload byte.
                    protocol.checksum = value;
                    protocol.state = 1;
                } else {
                    protocol.resync();
                }
            } else {
                // States: 1 expects the command byte, 2 the length byte, 3 payload bytes, 4 the
                // checksum; in state 0 or any other value, bytes that are neither ack nor frame
                // start are ignored.
                int state = protocol.state;
                if (state != 1) {
                    if (state != 2) {
                        if (state != 3) {
                            if (state == 4) {
                                // checksum byte
                                if (((value ^ protocol.checksum) & 0x7f) == 127) {
                                    protocol.rxToggle = protocol.frameToggle;
                                    protocol.rxToggleFlip = 0;
                                    protocol.rxSequence = protocol.frameSequence;
                                    protocol.sendAck();
                                    protocol.state = 0;
                                    // The payload is copied to its exact length, so the parser
                                    // never sees bytes left over from a longer earlier frame.
                                    MelvofenPacketUtils.parsePacket(protocol.device, protocol.command,
                                            Arrays.copyOf(protocol.payload, protocol.payloadLength));
                                } else {
                                    protocol.resync();
                                }
                            }
                        } else {
                            // payload words, five 7-bit groups each
                            int byteCount = protocol.wordBytes + 1;
                            protocol.wordBytes = byteCount;
                            protocol.checksum ^= value;
                            // The first byte of each word must be 0001xxxx and supplies the top 4
                            // bits; anything else resyncs.
                            if (byteCount == 1) {
                                if ((value & 0xf0) == 16) {
                                    protocol.word = value & 0xf;
                                } else {
                                    protocol.resync();
                                }
                            } else {
                                // Each later byte shifts in 7 more bits, giving 4 + 4 × 7 = 32
                                // bits. Example: bytes 0x11, 0x00, 0x00, 0x00, 0x05 build
                                // 0x10000005.
                                int word = value & 0x7f | (protocol.word <<= 7);
                                protocol.word = word;
                                if (byteCount == 5) {
                                    byte[] payload = protocol.payload;
                                    int position = protocol.payloadLength;
                                    protocol.payloadLength = position + 1;
                                    // The word is stored least significant byte first, so
                                    // 0x10000005 lands as 05 00 00 10; payloadLength grows by four
                                    // per word.
                                    payload[position] = (byte) (word >> 0);
                                    protocol.payloadLength = position + 2;
                                    payload[position + 1] = (byte) (word >> 8);
                                    protocol.payloadLength = position + 3;
                                    payload[position + 2] = (byte) (word >> 16);
                                    protocol.payloadLength = position + 4;
                                    payload[position + 3] = (byte) (word >> 24);
                                    protocol.wordBytes = 0;
                                    // After the last declared word the next byte is taken as the
                                    // checksum.
                                    if (--protocol.wordsRemaining == 0) {
                                        protocol.state = 4;
                                    }
                                }
                            }
                        }
                    } else if ((value & 0x80) != 0 && (protocol.wordsRemaining = (value & 0x7f) + 1) <= 128) {
                        protocol.checksum = value ^ protocol.checksum;
                        protocol.wordBytes = 0;
                        protocol.payloadLength = 0;
                        protocol.state = 3;
                    } else {
                        protocol.resync();
                    }
                } else if ((value & 0x80) != 0) {
                    protocol.checksum ^= value;
                    protocol.command = value & 0x7f;
                    protocol.state = 2;
                } else {
                    protocol.resync();
                }
            }
        }
        // frames not acknowledged in time are reported as failed
        while (!protocol.sentFrames.isEmpty()) {
            XportProtocol.SentFrame frame = protocol.sentFrames.peek();
            // Frames are checked from the head, and the loop stops at the first one for which
            // isExpired(sentTime + 2000) is false, so later frames wait for a later call.
            // Timed-out frames with a request id get result code -2, unlike -1 for frames cut off
            // by a resend ack.
            if (!protocol.isExpired(frame.sentTime + 2000L)) {
                break;
            }
            int requestId = frame.requestId;
            if (requestId != 0) {
                protocol.device.commandSender.onCommandResult(-2, requestId, (Integer) frame.context);
            }
            protocol.sentFrames.poll();
        }
        // An ack goes out whenever isExpired reports lastAckTime + 250 as passed, also on a call
        // with no input.
        if (protocol.isExpired(protocol.lastAckTime + 250L)) {
            protocol.sendAck();
        }
        XportProtocol current = xport;
        XportProtocol.OutputBuffer buffer = current.output;
        // Copies out the buffered bytes and sets the length to 0, so each byte xport queued is
        // returned once; the array is empty when nothing was queued.
        byte[] out = Arrays.copyOf(buffer.data, buffer.length);
        current.output.length = 0;
        return out;
    }

    public boolean isAutoTilt() {
        return Boolean.TRUE.equals(autoTilt);
    }

    /**
     * Writes the three ints big-endian, then reads them back little-endian, which reverses the
     * bytes of each: 0x01020304 prints as 04030201. version_numbers needs at least three entries;
     * null means no version yet and returns null.
     */
    public String getVersionString() {
        int[] version_numbers = this.version_numbers;
        if (version_numbers == null) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocate(12).putInt(version_numbers[0]).putInt(version_numbers[1])
                .putInt(version_numbers[2]);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return String.format("%08X.%08X.%08X", Integer.valueOf(buffer.getInt(0)), Integer.valueOf(buffer.getInt(4)),
                Integer.valueOf(buffer.getInt(8)));
    }

    public boolean isIrTracking() {
        return Boolean.TRUE.equals(irTracking);
    }

    /**
     * Returns null for any index outside 0..7, including 127, so the broadcast marker is not
     * reachable here.
     */
    public Marker getMarker(int index) {
        return isValidMarkerIndex(index) ? markers[index] : null;
    }

    /**
     * Identity is deviceId alone and requires the exact class; deviceId must be non-null for
     * equals and hashCode to work.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other != null) {
            Class otherClass = other.getClass();
            if (MelvofenDevice.class == otherClass) {
                MelvofenDevice device = (MelvofenDevice) other;
                return deviceId.equals(device.deviceId);
            }
        }
        return false;
    }

    public MelvofenGeneration getGeneration() {
        return generation;
    }

    /**
     * Generations whose value is 1 or more use broadcastMarker as the main marker, others slot 0;
     * startMarkerUpdate tests the bootloader on this marker.
     */
    public Marker getMainMarker() {
        return generation.value >= 1 ? broadcastMarker : markers[0];
    }

    @Keep
    public Marker getPrimaryMarker() {
        int primaryMarkerIndex = this.primaryMarkerIndex;
        if (isValidMarkerIndex(primaryMarkerIndex)) {
            return markers[primaryMarkerIndex];
        }
        return null;
    }

    public boolean getDeviceModeSupported() {
        return Boolean.TRUE.equals(usbDeviceModeSupported);
    }

    @Override
    public int hashCode() {
        return deviceId.hashCode();
    }

    /**
     * false when there is no primary marker.
     */
    public boolean isPrimaryMarkerConnected() {
        Marker primaryMarker = getPrimaryMarker();
        return primaryMarker != null && primaryMarker.connected;
    }

    public void setAoaProtocolSupported(Boolean supported) {
        if (aoaProtocolSupported != supported.booleanValue()) {
            aoaProtocolSupported = supported;
            notifyListeners(DeviceEvent.BASE_INFO, DeviceProperty.BASE_AOA_PROTOCOL_SUPPORTED, supported);
        }
    }

    /**
     * Rebuilds the channel-to-marker routing: an entry with bit 4 clear names a marker in its low
     * 4 bits, an entry with bit 4 set routes to every index in markerChannels. Each marker takes
     * the first channel that reaches it, stored in unusedCount, or -1. Example: mapping {0x02,
     * 0x10} with markerChannels {1, 2} gives marker 2 channel 0, marker 1 channel 1, all others
     * -1.
     */
    public void setAudioChannelMapping(int[] mapping) {
        int length = markers.length;
        Integer[] channels = new Integer[length];
        int index = 0;
        boolean changed;
        // A length change reallocates a zeroed array and counts as a change on its own, so the
        // update event fires even if the values would match.
        if (mapping.length != this.audioChannelMap.length) {
            this.audioChannelMap = new int[mapping.length];
            changed = true;
        } else {
            changed = false;
        }
        for (int channel = 0; channel < mapping.length; channel++) {
            int[] markerIndexes;
            // bit 4 marks a channel shared by all marker channels
            if ((mapping[channel] & 0x10) != 0) {
                markerIndexes = this.markerChannels;
            } else {
                markerIndexes = new int[]{mapping[channel] & 0xf};
            }
            int[] audioChannelMap = this.audioChannelMap;
            if (audioChannelMap[channel] != mapping[channel]) {
                audioChannelMap[channel] = mapping[channel];
                changed = true;
            }
            for (int markerIndex : markerIndexes) {
                // Low-nibble values 8..15 fail isValidMarkerIndex and route nowhere; the null
                // check keeps the lowest channel when several reach one marker.
                if (isValidMarkerIndex(markerIndex) && channels[markerIndex] == null) {
                    channels[markerIndex] = channel;
                }
            }
        }
        for (; index < length; index++) {
            Marker marker = markers[index];
            int channel;
            if (channels[index] != null) {
                channel = channels[index];
            } else {
                channel = -1;
            }
            // MARKER_AUDIO_CHANNEL carries the marker and its previous channel; markers whose
            // channel stays the same get no event.
            if (marker.unusedCount != channel) {
                int previous = marker.unusedCount;
                marker.unusedCount = channel;
                marker.device.notifyListeners(DeviceEvent.MARKER_AUDIO_CHANNEL, marker, previous);
            }
        }
        // Fires only when the stored map changed; a change in markerChannels alone that moves
        // markers posts marker events but not this one.
        if (changed) {
            notifyListeners(DeviceEvent.BASE_AUDIO_CHANNELS_MAPPING_UPDATED, null, null);
        }
    }

    /**
     * Handles a reported auto tilt value, which is ignored whole while statusRequested is set.
     * When a requested value exists and differs, it overwrites autoTilt without an event and sets
     * statusRequested again.
     */
    public void setAutoTilt(boolean autoTilt) {
        synchronized (this) {
            if (commandSender.statusRequested) {
                return;
            }
            // Reference comparison as in setLimits; a null autoTilt always counts as a change and
            // is announced.
            if (this.autoTilt != Boolean.valueOf(autoTilt)) {
                this.autoTilt = autoTilt;
                notifyListeners(DeviceEvent.BASE_STATE, ConfigKey.AUTO_TILT, this.autoTilt);
            }
        }
        if (requestedAutoTilt != null) {
            boolean requested = requestedAutoTilt;
            synchronized (this) {
                if (this.autoTilt == Boolean.valueOf(requested)) {
                    return;
                }
                this.autoTilt = requested;
                commandSender.statusRequested = true;
            }
            Logger.log(3, "MelvofenDevice", "setAutoTilt: " + requested);
        }
    }

    /**
     * Nothing checks the previous value, so each call queues GET_EXTENDED_STATE and posts
     * BASE_ACTIVE true again.
     */
    public void onActivated() {
        active = true;
        MelvofenCommandExecutor executor = commandSender;
        DeviceCommand type = DeviceCommand.GET_EXTENDED_STATE;
        executor.pending.add(executor.new PendingCommand(type, null));
        notifyListeners(DeviceEvent.BASE_ACTIVE, Boolean.TRUE, null);
    }

    /**
     * Values below 0 or above 100 are dropped without any event; equals is used because level is
     * boxed.
     */
    public void setBatteryLevel(int level) {
        if (level >= 0 && level <= 100 && !Integer.valueOf(level).equals(batteryLevel)) {
            batteryLevel = level;
            notifyListeners(DeviceEvent.BASE_BATTERY, batteryLevel, null);
        }
    }

    public void setBootMode(boolean value) {
        if (bootMode == Boolean.valueOf(value)) {
            return;
        }
        bootMode = value;
        notifyListeners(DeviceEvent.BASE_BOOT_MODE, value, null);
    }

    /**
     * version must be non-null, since equals is called on it; a null stored value counts as a
     * change.
     */
    public void setBootloaderFwVersionString(String version) {
        if (!version.equals(bootloaderFwVersionString)) {
            bootloaderFwVersionString = version;
            notifyListeners(DeviceEvent.BASE_INFO, DeviceProperty.BOOTLOADER_FW_VERSION_STRING, version);
        }
    }

    /**
     * Arrays.equals compares contents and treats two nulls as equal, so passing null when nothing
     * is stored posts nothing. The array is kept by reference.
     */
    public void setBootloaderFwVersionNumeric(byte[] version) {
        if (!Arrays.equals(bootloaderFwVersionNumeric, version)) {
            bootloaderFwVersionNumeric = version;
            notifyListeners(DeviceEvent.BASE_INFO, DeviceProperty.BOOTLOADER_FW_VERSION_NUMERIC, version);
        }
    }

    /**
     * Same flow as onMarkerUpdateState for baseDectUpdater, but with fixed codes 1 (erase notice),
     * 2 (ready for data), 3 (error) and a fixed limit of five retries. updater.firmwareVersion
     * serves as the total block count for the percent and the more-blocks test, so it must be
     * nonzero when code 2 arrives for a running update. Events are the BASE_DECT_* ones.
     */
    public void onDectUpdateState(int flashState, int loadedBlocks, int lastBlockAddress) {
        DectUpdater updater = baseDectUpdater;
        DeviceEvent progressEvent = DeviceEvent.BASE_DECT_UPDATE_PROGRESS;
        DeviceEvent notFunctionalEvent = DeviceEvent.BASE_DECT_NOT_FUNCTIONAL;
        DeviceEvent resultEvent = DeviceEvent.BASE_DECT_UPDATE_RESULT;
        Logger.log(3, "k",
                "newUpdateState:  flashState = " + flashState + ", loadedBlocks = " + loadedBlocks
                        + ", lastBlockAddress = " + Integer.toHexString(lastBlockAddress));
        if (flashState != 0) {
            if (flashState != 1) {
                if (flashState != 2) {
                    if (flashState == 3) {
                        Logger.log(6, "k", "newUpdateState: Something went wrong, we received DFS_ERROR.");
                        if (updater.isUpdating()) {
                            // With sentCount starting at 0, the fifth error aborts with result
                            // FALSE; earlier ones restart via readHeader() with the count written
                            // back after reset().
                            int retries = updater.sentCount + 1;
                            updater.sentCount = retries;
                            Logger.log(5, "k", "Retry count: " + retries);
                            updater.reset();
                            if (retries >= 5) {
                                Logger.log(6, "k", "Exceeding error rate - aborting current update");
                                updater.device.notifyListeners(resultEvent, Boolean.FALSE, null);
                            } else {
                                Logger.log(5, "k", "Retrying from the beginning.");
                                updater.sentCount = retries;
                                updater.readHeader();
                            }
                        } else {
                            Logger.log(6, "k",
                                    "newUpdateState: Notifying user the DECT is in wrong state and DECT update is required.");
                            updater.device.notifyListeners(notFunctionalEvent, null, null);
                        }
                    }
                } else if (lastBlockAddress == updater.lastResponse && loadedBlocks == updater.blocksSent) {
                    if (updater.isUpdating()) {
                        updater.setState(DectUpdater.DectUpdateState.WRITE_NEXT_DATA_PACKET);
                        int percent = loadedBlocks * 100 / updater.firmwareVersion;
                        Logger.log(3, "k", "newUpdateState: Update in progress: " + percent + "%");
                        if (percent != updater.blockIndex) {
                            updater.blockIndex = percent;
                            updater.device.notifyListeners(progressEvent, percent, null);
                        }
                        if (loadedBlocks < updater.firmwareVersion) {
                            updater.sendDataBlock(loadedBlocks);
                        }
                    } else {
                        Logger.log(6, "k",
                                "newUpdateState: Something went wrong, we received DFS_READY_FOR_DATA while we were not updating.");
                        Logger.log(6, "k",
                                "newUpdateState: Notifying user the DECT is in wrong state and DECT update is required.");
                        updater.device.notifyListeners(notFunctionalEvent, null, null);
                    }
                } else {
                    Logger.log(5, "k",
                            "newUpdateState: loadedBlocks or lastBlockAddress is not what we expect - ignoring the packet. Awaiting another packet.");
                }
            } else if (updater.state != DectUpdater.DectUpdateState.START_UPDATE) {
                Logger.log(6, "k",
                        "newUpdateState: Something went wrong, we received DFS_PREPARE_UPDATE while we were not expecting that.");
                if (updater.isUpdating()) {
                    Logger.log(6, "k", "newUpdateState: Aborting current update");
                    updater.reset();
                    updater.device.notifyListeners(resultEvent, Boolean.FALSE, null);
                } else {
                    Logger.log(6, "k",
                            "newUpdateState: Notifying user the DECT is in wrong state and DECT update is required.");
                    updater.device.notifyListeners(notFunctionalEvent, null, null);
                }
            } else {
                Logger.log(3, "k", "newUpdateState: Erasing current DECT flash");
                // The erase notice here clears dectImage and dectHeader, unlike the marker path,
                // which clears dectBuffer.
                MelvofenDevice device = updater.device;
                device.dectImage = null;
                device.dectHeader = null;
                updater.device.notifyListeners(progressEvent, -1, null);
            }
        } else {
            DectUpdater.DectUpdateState state = updater.state;
            DectUpdater.DectUpdateState idle = DectUpdater.DectUpdateState.IDLE;
            if (state != idle) {
                Logger.log(3, "k", "newUpdateState: Update completed, switching to IDLE");
                updater.setState(idle);
                updater.reset();
                updater.device.notifyListeners(resultEvent, Boolean.TRUE, null);
            }
        }
    }

    public void setFwVersionString(String version) {
        if (!version.equals(fwVersionString)) {
            fwVersionString = version;
            notifyListeners(DeviceEvent.BASE_INFO, DeviceProperty.FW_VERSION_STRING, version);
        }
    }

    /**
     * Each new numeric version, including the first after reset(), queues SET_MULTICHANNEL_MODE,
     * and this happens even while active is false, unlike the xport_* methods.
     */
    public void setFwVersionNumeric(byte[] version) {
        if (!Arrays.equals(fwVersionNumeric, version)) {
            fwVersionNumeric = version;
            notifyListeners(DeviceEvent.BASE_INFO, DeviceProperty.FW_VERSION_NUMERIC, version);
            MelvofenCommandExecutor executor = commandSender;
            DeviceCommand type = DeviceCommand.SET_MULTICHANNEL_MODE;
            executor.pending.add(executor.new PendingCommand(type, null));
        }
    }

    public void setUsbMode(UsbMode usbMode) {
        if (this.usbMode != usbMode) {
            this.usbMode = usbMode;
            notifyListeners(DeviceEvent.BASE_STATE, ConfigKey.BASE_USB_DEVICE_MODE_ACTIVE, usbMode);
        }
    }

    /**
     * Stores the reported state, then reconciles: with a request on record it calls
     * xport_ir_tracking, which queues only when the request differs from the report; with none,
     * the report becomes the request. Example: requested true, report false, device active gives
     * SET_IR_TRACKING true queued again.
     */
    public void setIrTracking(boolean enabled) {
        if (irTracking != Boolean.valueOf(enabled)) {
            irTracking = enabled;
            notifyListeners(DeviceEvent.BASE_STATE, ConfigKey.IR_TRACKING, irTracking);
        }
        if (requestedIrTracking != null) {
            xport_ir_tracking(requestedIrTracking);
        } else {
            requestedIrTracking = enabled;
        }
    }

    /**
     * Reference comparison as in setLimits; a change posts LINK_STATE with
     * LinkEvent.LINK_BOOT_MODE.
     */
    public void setLinkBootMode(boolean value) {
        if (linkBootMode == Boolean.valueOf(value)) {
            return;
        }
        linkBootMode = value;
        notifyListeners(DeviceEvent.LINK_STATE, LinkEvent.LINK_BOOT_MODE, value);
    }

    /**
     * connected must be non-null. A disconnect clears the same link fields reset() does, then
     * posts LINK_CONNECTED false and also LINK_CONNECTED_WIRELESS false; a connect posts only
     * LINK_CONNECTED. linkWireless is left as it was.
     */
    public void setLinkConnected(Boolean connected) {
        if (linkConnected != connected.booleanValue()) {
            linkConnected = connected;
            if (!connected) {
                linkDectImage = null;
                linkDectBuffer = null;
                linkBootMode = null;
                connectionListener = null;
                linkConnected = false;
                linkReady = false;
            }
            DeviceEvent event = DeviceEvent.LINK_STATE;
            notifyListeners(event, LinkEvent.LINK_CONNECTED, connected);
            if (!connected) {
                notifyListeners(event, LinkEvent.LINK_CONNECTED_WIRELESS, Boolean.FALSE);
            }
        }
    }

    /**
     * Link counterpart of onMarkerUpdateState for linkDectUpdater, with codes stepOne, stepTwo and
     * stepThree read from the updater. Every event goes out as DeviceEvent.LINK_STATE with the
     * LinkEvent in the first value slot and the result, percent or -1 in the second, rather than
     * as separate DeviceEvents.
     */
    public void onLinkDectUpdateState(int flashState, int loadedBlocks, int lastBlockAddress) {
        DectUpdaterV2 updater = linkDectUpdater;
        LinkEvent progressEvent = LinkEvent.LINK_DECT_UPDATE_PROGRESS;
        LinkEvent notFunctionalEvent = LinkEvent.LINK_DECT_NOT_FUNCTIONAL;
        LinkEvent resultEvent = LinkEvent.LINK_DECT_UPDATE_RESULT;
        DeviceEvent event = DeviceEvent.LINK_STATE;
        Logger.log(3, updater.tag,
                "newUpdateState:  flashState = " + flashState + ", loadedBlocks = " + loadedBlocks
                        + ", lastBlockAddress = " + Integer.toHexString(lastBlockAddress));
        if (flashState == 0) {
            DectUpdaterV2.DectUpdateV2State state = updater.state;
            DectUpdaterV2.DectUpdateV2State idle = DectUpdaterV2.DectUpdateV2State.IDLE;
            if (state != idle) {
                Logger.log(3, updater.tag, "newUpdateState: Update completed, switching to IDLE");
                updater.setState(idle);
                updater.reset();
                updater.device.notifyListeners(event, resultEvent, Boolean.TRUE);
            }
        } else if (flashState == updater.stepOne) {
            if (updater.state != DectUpdaterV2.DectUpdateV2State.START_UPDATE) {
                Logger.log(6, updater.tag,
                        "newUpdateState: Something went wrong, we received DFS_PREPARE_UPDATE while we were not expecting that.");
                if (updater.isUpdating()) {
                    Logger.log(6, updater.tag, "newUpdateState: Aborting current update");
                    updater.reset();
                    updater.device.notifyListeners(event, resultEvent, Boolean.FALSE);
                } else {
                    Logger.log(6, updater.tag,
                            "newUpdateState: Notifying user the DECT is in wrong state and DECT update is required.");
                    updater.device.notifyListeners(event, notFunctionalEvent, null);
                }
            } else {
                Logger.log(3, updater.tag, "newUpdateState: Erasing current DECT flash");
                updater.device.linkDectBuffer = null;
                updater.device.notifyListeners(event, progressEvent, -1);
            }
        } else if (flashState == updater.stepTwo) {
            if (lastBlockAddress == updater.lastResponse && loadedBlocks == updater.blocksSent) {
                if (updater.isUpdating()) {
                    updater.setState(DectUpdaterV2.DectUpdateV2State.WRITE_NEXT_DATA_PACKET);
                    // totalBlocks must be nonzero here; blockCount holds the last percent sent, so
                    // progress posts only when the whole-number value moves.
                    int percent = loadedBlocks * 100 / updater.totalBlocks;
                    Logger.log(3, updater.tag, "newUpdateState: Update in progress: " + percent + "%");
                    if (percent != updater.blockCount) {
                        updater.blockCount = percent;
                        updater.device.notifyListeners(event, progressEvent, percent);
                    }
                    if (loadedBlocks < updater.totalBlocks) {
                        updater.sendDataBlock(loadedBlocks);
                    }
                } else {
                    Logger.log(6, updater.tag,
                            "newUpdateState: Something went wrong, we received DFS_READY_FOR_DATA while we were not updating.");
                    Logger.log(6, updater.tag,
                            "newUpdateState: Notifying user the DECT is in wrong state and DECT update is required.");
                    updater.device.notifyListeners(event, notFunctionalEvent, null);
                }
            } else {
                Logger.log(5, updater.tag,
                        "newUpdateState: loadedBlocks or lastBlockAddress is not what we expect - ignoring the packet. Awaiting another packet.");
            }
        } else if (flashState == updater.stepThree) {
            Logger.log(6, updater.tag, "newUpdateState: Something went wrong, we received DFS_ERROR.");
            if (updater.isUpdating()) {
                // errorCount is compared with retryLimit; the count is written back after reset()
                // so readHeader() restarts with the incremented value.
                int retries = updater.errorCount + 1;
                updater.errorCount = retries;
                Logger.log(5, updater.tag, "Retry count: " + retries);
                updater.reset();
                if (retries >= updater.retryLimit) {
                    Logger.log(6, updater.tag, "Exceeding error rate - aborting current update");
                    updater.device.notifyListeners(event, resultEvent, Boolean.FALSE);
                } else {
                    Logger.log(5, updater.tag, "Retrying from the beginning.");
                    updater.errorCount = retries;
                    updater.readHeader();
                }
            } else {
                Logger.log(6, updater.tag,
                        "newUpdateState: Notifying user the DECT is in wrong state and DECT update is required.");
                updater.device.notifyListeners(event, notFunctionalEvent, null);
            }
        }
    }

    /**
     * Valid indexes are 0..7, the slots of markers; the broadcast address 127 is rejected.
     */
    public static boolean isValidMarkerIndex(int index) {
        return index >= 0 && index < 8;
    }
}
