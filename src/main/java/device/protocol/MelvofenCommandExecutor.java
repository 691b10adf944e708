/*
 * Builds framed commands for a connected device and re-issues a command when its result callback
 * reports a negative status. Each send method logs, builds a payload and calls enqueueFrame with
 * an opcode, a command number and a packed data_id holding enough of its arguments for
 * onCommandResult to rebuild the same call. onCommandResult unpacks that data_id to re-send the
 * command, or passes firmware-update steps to the device's updater objects. enqueueFrame wraps the
 * payload in a six-byte envelope and encodes it with a 4-bit sequence number and an XOR checksum.
 * It records a SentFrame on the device's XportProtocol and appends the encoded bytes to that
 * protocol's output buffer. The fields audioChannels, btName, logStart and logCount are read again
 * on re-sends, so a retry reuses their current values.
 */
package device.protocol;

import com.melvofen.android.swivlconnect.device.AppFirmwareUpdater;
import com.melvofen.android.swivlconnect.device.AudioMode;
import com.melvofen.android.swivlconnect.device.DectFirmwareUpdater;
import com.melvofen.android.swivlconnect.device.DectMode;
import com.melvofen.android.swivlconnect.device.DectRegion;
import com.melvofen.android.swivlconnect.device.DectUpdater;
import com.melvofen.android.swivlconnect.device.DectUpdaterV2;
import com.melvofen.android.swivlconnect.device.DeviceCommand;
import com.melvofen.android.swivlconnect.device.DeviceKind;
import com.melvofen.android.swivlconnect.device.MarkerFirmwareUpdater;
import com.melvofen.android.swivlconnect.device.MelvofenDevice;
import com.melvofen.android.swivlconnect.device.MelvofenDeviceUpdater;
import com.melvofen.android.swivlconnect.device.UseCase;
import com.melvofen.android.swivlconnect.device.UsbMode;

import com.melvofen.android.utils.Logger;

import device.transport.ConnectManager.ConnectionListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MelvofenCommandExecutor {
    public final MelvofenDevice device;
    /**
     * Thread-safe queue of PendingCommand entries; the constructor creates it empty.
     */
    public final ConcurrentLinkedQueue<PendingCommand> pending;
    public volatile boolean busy;
    /**
     * The 0x04 parameter retry passes this array rather than anything decoded from data_id,
     * because sendAudioChannels packs only the first channel into data_id.
     */
    public int[] audioChannels;
    public long lastCommandTime;
    public ConnectionListener moveLoader;
    /**
     * Read by sendBtName on every call, including retries from onCommandResult. getBytes on a null
     * value throws NullPointerException.
     */
    public String btName;

    /**
     * Set only by sendGetLogs when it is given at least two values. A retry of log fetching passes
     * an empty array, so the stored start and count are sent again. sendKillLogs falls back to
     * logStart for a negative index.
     */
    public int logStart;
    public int logCount;

    public long lastUpdateTime;

    public volatile boolean statusRequested;
    public long lastStatusTime;
    public long lastHandshakeTime;

    public MelvofenCommandExecutor(MelvofenDevice device) {
        this.device = device;
        this.pending = new ConcurrentLinkedQueue<>();
    }

    /**
     * Dispatches on the command number that enqueueFrame stored with the frame. For most commands
     * a negative status calls the matching send method again with arguments unpacked from data_id.
     * The update commands 257 to 262 instead forward the step held in data_id to the device's
     * updater objects.
     */
    public void onCommandResult(int status, int command, int data_id) {
        // -4 is the value enqueueFrame returns when the device is disconnected or 15 frames are
        // still outstanding. Such a result is dropped here rather than retried.
        if (status == -4) {
            return;
        }

        switch (command) {
            // sendMoveStart stores the full speed as data_id, so the retry sends the same speed.
            case 121:
                if (status < 0) {
                    sendMoveStart(data_id);
                }
                break;
            // A failure of this command is only logged; nothing is sent again.
            case 120:
                if (status < 0) {
                    Logger.log(3, "MelvofenCommandExecutor", "Sending: ICMD_APP_MOVE_LOAD");
                }
                break;
            case 122:
                if (status < 0) {
                    sendMoveResetPosition();
                }
                break;
            case 31:
                if (status < 0) {
                    // Layout built by the MELVOFEN_PARAMETER senders: bits 0-7 hold the parameter id
                    // and bits 8-15 hold its value.
                    final int command_enum = (data_id & 0xFF);
                    final int parameter = (data_id >> 8) & 0xFF;
                    switch (command_enum) {
                        case 0x03:
                            sendPrimaryMarker(parameter);
                            break;
                        case 0x04:
                            sendAudioChannels(audioChannels);
                            break;
                        case 0x05:
                            // A region ordinal outside the DectRegion range drops the retry
                            // instead of indexing past the array.
                            if (parameter >= 0 && parameter < DectRegion.values().length) {
                                sendDectRegion(DectRegion.values()[parameter]);
                            }
                            break;
                        case 0x07:
                            sendTrackedMarker(parameter);

                            break;
                        case 0x09: {
                            // sendSpecialAudioMode packs its second value into bits 16-23.
                            int parameter2 = (data_id >> 16) & 0xFF;
                            sendSpecialAudioMode(new int[]{parameter, parameter2});
                            break;
                        }
                        case 0x0B:
                            // The byte in bits 8-15 is used directly as a UsbMode ordinal, the
                            // same value sendUsbA wrote there.
                            sendUsbA(UsbMode.values()[parameter]);
                            break;

                        case 0x0D:
                            // Charging packs two bytes, so bits 8-23 are taken. For example,
                            // data_id 0x05640D gives 0x0564, which is passed back to
                            // sendDeviceCharging unchanged.
                            sendDeviceCharging((data_id >> 8) & 0xFFFF);
                            break;
                        default:
                            // Ignore.
                            break;
                    }
                }
                break;
            case 32:
                if (status < 0) {
                    // Marker layout: bits 0-7 hold the parameter id, bits 8-15 the marker and bits
                    // 16-23 the value. For example, 0x4B0301 gives sendMarkerVolume({3, 75}).
                    final int parameter = (data_id & 0xFF);
                    final int param1 = (data_id >> 8) & 0xFF;
                    final int param2 = (data_id >> 16) & 0xFF;
                    switch (parameter) {
                        case 0x01:
                            sendMarkerVolume(new int[]{param1, param2});
                            break;
                        case 0x02:
                            sendMarkerLabel(new int[]{param1, param2});
                            break;
                        default:
                            // Ignore.
                            break;
                    }
                }
                break;
            case 130:
                if (status < 0) {
                    sendGetExtendedState();
                }
                break;
            case 51: {
                if (status < 0) {
                    // An empty array leaves logStart and logCount as they are, so the same range
                    // is requested again.
                    sendGetLogs(new int[]{});
                }
                break;
            }
            case 52:
                if (status < 0) {
                    // data_id holds the index that was sent.
                    sendKillLogs(data_id);
                }
                break;
            case 111:
                if (status < 0) {
                    sendMultichannelMode();
                }
                break;
            case 156:
                if (status < 0) {
                    // sendAudioConnector stores the enum ordinal, not the device code, so
                    // values()[data_id] restores the same constant.
                    sendAudioConnector(DeviceKind.values()[data_id]);
                }
                break;
            case 158:
                if (status < 0) {
                    // As with the connector, data_id is the AudioMode ordinal written by
                    // sendMarkerAudio.
                    sendMarkerAudio(AudioMode.values()[data_id]);
                }
                break;
            case 185:
                if (status < 0) {
                    sendBtName();
                }
                break;
            case 250:
                if (status < 0) {
                    int mode = (data_id >> 8) & 0xFF;
                    // Only the DECT mode parameter (0x0C in the low byte) is re-sent on this
                    // bridge opcode. The mode ordinal sits in bits 8-15.
                    if ((data_id & 0xFF) == 0x0C) {
                        sendDectMode(DectMode.values()[mode]);
                    }
                }
                break;
            case 124:
                if (status < 0) {
                    // Opcodes 124 and 125 differ only in direction, so each retry maps its own
                    // opcode back to true or false.
                    sendIrTracking(true);
                }
                break;
            case 125:
                if (status < 0) {
                    sendIrTracking(false);
                }
                break;
            case 141:
                if (status < 0) {
                    sendMotionConfig(data_id);
                }
                break;
            case 142:
                if (status < 0) {
                    // sendMotionPauseOrResume stores 1 for true and 0 for false.
                    sendMotionPauseOrResume(data_id != 0);
                }
                break;
            case 257: {
                // Objects.requireNonNull throws NullPointerException here if the device has no
                // updater, before the status is checked.
                MelvofenDeviceUpdater deviceUpdater = device.deviceUpdater;
                Objects.requireNonNull(deviceUpdater);
                // For this command the update step is held in the top byte of data_id. Steps 171,
                // 172, 174 and 180 report an error to the updater. The log line below runs for
                // every status except -4.
                int step = (data_id >> 24) & 0xFF;
                if (status < 0) {
                    switch (step) {
                        case 171:
                            deviceUpdater.handleCommandError();
                            break;
                        case 172:
                            deviceUpdater.handleCommandError();
                            break;
                        case 174:
                            deviceUpdater.handleCommandError();
                            break;
                        case 180:
                            deviceUpdater.handleCommandError();
                            break;
                        default:
                            break;
                    }
                }
                Logger.log(3, "MelvofenDeviceUpdater",
                        "callback: " + status + "; data_id = " + data_id);
                break;
            }
            case 258: {
                // The marker is chosen by the top byte of data_id. If getMarker returns null, or
                // the marker has no bootloader, nothing is done or logged.
                Marker marker = device.getMarker(data_id >> 24);
                if (marker != null) {
                    MarkerFirmwareUpdater markerUpdater = marker.bootloader;
                    if (markerUpdater != null && status < 0) {
                        // Here the update step is in bits 16-23. Steps 161 to 165 each report an
                        // error to the marker updater.
                        switch ((data_id >> 16) & 0xFF) {
                            case 161:
                                markerUpdater.onUpdateCommandError();
                                break;
                            case 162:
                                markerUpdater.onUpdateCommandError();
                                break;
                            case 163:
                                markerUpdater.onUpdateCommandError();
                                break;
                            case 164:
                                markerUpdater.onUpdateCommandError();
                                break;
                            case 165:
                                markerUpdater.onUpdateCommandError();
                                break;
                            default:
                                break;
                        }
                        Logger.log(3, "MelvofenMarkerUpdater",
                                "callback: " + status + "; data_id = " + data_id);
                    }
                }
                break;
            }
            case 259: {
                DectUpdater dectUpdater = device.baseDectUpdater;
                Objects.requireNonNull(dectUpdater);
                // Step 181 restarts the base DECT update, and step 182 re-sends one data block
                // selected by the low 16 bits of data_id. The hex log line runs for every status
                // except -4.
                int step = (data_id >> 24) & 0xFF;
                Logger.log(3, "k",
                        new StringBuilder("dect callback: result = ").append(status).append("; data_id = ")
                                .append(Integer.toHexString(data_id))
                                .toString());
                if (status < 0) {
                    switch (step) {
                        case 181:
                            dectUpdater.sendUpdateStart();
                            break;
                        case 182:
                            dectUpdater.sendDataBlock(data_id & 0xFFFF);
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            case 260: {
                AppFirmwareUpdater appUpdater = device.extraUpdater;
                // Unlike command 257, the step for this updater is read from bits 16-23 rather
                // than the top byte.
                int step = (data_id >> 16) & 0xFF;
                if (status < 0) {
                    switch (step) {
                        case 171:
                            appUpdater.updateCommandError();
                            break;
                        case 172:
                            appUpdater.updateCommandError();
                            break;
                        case 174:
                            appUpdater.updateCommandError();
                            break;
                        case 180:
                            appUpdater.updateCommandError();
                            break;
                        default:
                            break;
                    }
                }
                Logger.log(3, appUpdater.tag,
                        "callback: " + status + "; data_id = " + data_id);
                break;
            }
            case 261: {
                DectUpdaterV2 dectFirmwareUpdater = device.linkDectUpdater;
                // Steps 0x40 and 0xFA play the same roles as 181 and 182 do for the base DECT
                // updater.
                int step = (data_id >> 24) & 0xFF;
                Logger.log(3, dectFirmwareUpdater.tag,
                        new StringBuilder("dect callback: result = ").append(status).append("; data_id = ")
                                .append(Integer.toHexString(data_id))
                                .toString());
                if (status < 0) {
                    switch (step) {
                        case 0x40:
                            dectFirmwareUpdater.sendUpdateStart();
                            break;
                        case 0xFA:
                            dectFirmwareUpdater.sendDataBlock(data_id & 0xFFFF);
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            case 262: {
                DectFirmwareUpdater dectUpdaterV2 = device.markerDectUpdater;
                // Steps 183 and 184 restart the update and re-send the block in the low 16 bits.
                int step = (data_id >> 24) & 0xFF;
                Logger.log(3, dectUpdaterV2.tag,
                        new StringBuilder("dect callback: result = ").append(status).append("; data_id = ")
                                .append(Integer.toHexString(data_id))
                                .toString());
                if (status < 0) {
                    switch (step) {
                        case 183:
                            dectUpdaterV2.sendUpdateStart();
                            break;
                        case 184:
                            dectUpdaterV2.sendDataBlock(data_id & 0xFFFF);
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * param carries two bytes; both travel in data_id so that a retry can rebuild the same
     * payload.
     */
    public final boolean sendDeviceCharging(int param) {
        Logger.log(3, "MelvofenCommandExecutor", "Sending: ICMD_APP_SET_MELVOFEN_PARAMETER : MELVOFEN_PARAM_DEVICE_CHARGING");

        byte paramFirst = (byte) (param & 0xFF);
        byte paramSecond = (byte) ((param >> 8) & 0xFF);
        // Example: param 0x0564 gives payload 0D 00 02 64 and data_id 0x05640D. data_id carries
        // both bytes.
        int extendedDataId = ((param & 0xFFFF) << 8) | 0x0D;

        // The third byte translates the high byte of param: 5 becomes 0x02, 2 becomes 0x01, and
        // any other value becomes 0x00. The fourth byte is the low byte unchanged.
        byte[] delegatedPayload = new byte[]{
                0x0D,
                0x00,
                (byte) (paramSecond == 5 ? 0x02 : paramSecond == 2 ? 0x01 : 0x00),
                (byte) paramFirst

        };
        return enqueueFrame(31, delegatedPayload,
                31, extendedDataId) >= 0;
    }

    /**
     * The index is written as a 4-byte little-endian int. A negative argument sends logStart
     * instead, and data_id records the index actually sent. For example, toDelete -1 with logStart
     * 40 sends 28 00 00 00 with data_id 40, so a retry deletes the same entry.
     */
    public final boolean sendKillLogs(int toDelete) {
        Logger.log(3, "MelvofenCommandExecutor", "Sending: ICMD_APP_KILL_LOGS");
        ByteBuffer delegatedBuffer = ByteBuffer.allocate(4);
        delegatedBuffer.order(ByteOrder.LITTLE_ENDIAN);
        if (toDelete >= 0) {
            delegatedBuffer.putInt(toDelete);
        } else {
            delegatedBuffer.putInt(logStart);
        }
        return enqueueFrame(52, delegatedBuffer.array(),
                52, toDelete >= 0 ? toDelete : logStart) >= 0;
    }

    public final boolean sendGetExtendedState() {
        Logger.log(3, "MelvofenCommandExecutor", "Sending: ICMD_APP_GET_EXTENDED_STATE");
        // A null payload gives a frame whose length byte is 0.
        return enqueueFrame(130, null,
                130, 0) >= 0;
    }

    /**
     * Fewer than two values keep the stored range. data_id is fixed at 51 because the range lives
     * in the fields, not in data_id.
     */
    public final boolean sendGetLogs(int[] pair) {
        Logger.log(3, "MelvofenCommandExecutor", "Sending: ICMD_APP_GET_LOGS");
        if (pair.length >= 2) {
            logStart = pair[0];
            logCount = pair[1];
        }
        // Start then count, each as little-endian 32 bits. For example, {10, 5} sends 0A 00 00 00
        // 05 00 00 00.
        ByteBuffer delegatedBuffer = ByteBuffer.allocate(8);
        delegatedBuffer.order(ByteOrder.LITTLE_ENDIAN);
        delegatedBuffer.putInt(logStart);
        delegatedBuffer.putInt(logCount);
        return enqueueFrame(51, delegatedBuffer.array(),
                51, 51) >= 0;
    }

    public final boolean sendDectMode(DectMode dectMode) {

        Logger.log(3, "MelvofenCommandExecutor",
                "Sending: ICMD_BRIDGE_USB_A : ICMD_APP_SET_MELVOFEN_PARAMETER: MELVOFEN_PARAM_DECT_MODE");

        // For mode ordinal 2, the payload is 1F 03 0C 01 02 and data_id is 0x020C. The 0x0C in the
        // low byte is what onCommandResult checks before retrying.
        final int extendedDataId = (dectMode.ordinal() << 8) | 0x0C;

        final byte[] command = new byte[]{
                0x0C, 0x01, (byte) dectMode.ordinal()
        };

        // The parameter command is wrapped in a bridge command.
        final byte[] delegatedPayload = new byte[command.length + 2];
        delegatedPayload[0] = 31;
        delegatedPayload[1] = (byte) command.length;
        System.arraycopy(command, 0, delegatedPayload, 2, command.length);
        return enqueueFrame(250, delegatedPayload,
                250, extendedDataId) >= 0;
    }

    public final boolean sendMotionPauseOrResume(boolean pauseOrResume) {
        Logger.log(3, "MelvofenCommandExecutor", "Sending: ICMD_APP_MOTION_PAUSE_OR_RESUME");

        final byte[] delegatedPayload = new byte[]{
                (byte) (pauseOrResume ? 1 : 0)
        };
        final int dataId = pauseOrResume ? 1 : 0;
        return enqueueFrame(142,
                delegatedPayload,
                142, dataId) >= 0;
    }

    public final boolean sendMoveResetPosition() {
        Logger.log(3, "MelvofenCommandExecutor", "Sending: ICMD_APP_MOVE_RESET_POSITION");

        final byte[] delegatedPayload = new byte[]{
                0x01
        };
        // Reset takes no argument, so data_id is fixed at 0 and the retry sends the same single
        // byte 01.
        final int commandId = 0;
        return enqueueFrame(122, delegatedPayload,
                122, commandId) >= 0;
    }


    public final boolean sendMoveStart(int speed) {

        Logger.log(3, "MelvofenCommandExecutor", "Sending: ICMD_APP_MOVE_START");

        // Only the low byte of speed goes on the wire, while data_id keeps the whole int.
        final byte[] delegatedPayload = new byte[]{(byte) speed};
        return enqueueFrame(121,
                delegatedPayload,
                121, speed) >= 0;

    }

    public final boolean sendAudioChannels(int[] channels) {

        Logger.log(3, "MelvofenCommandExecutor", "Sending: ICMD_APP_SET_MELVOFEN_PARAMETER : MELVOFEN_PARAM_AUDIO_CHANNELS");

        // Only channels[0] is packed into data_id; an empty array throws
        // ArrayIndexOutOfBoundsException here. The payload is 0x04 followed by the low byte of
        // every channel.
        final int extendedDataId = ((channels[0] & 0xFF) << 8) | 0x04;

        final byte[] delegatedPayload = new byte[channels.length + 1];
        delegatedPayload[0] = 0x04;

        for (int i = 0; i < channels.length; i++) {
            delegatedPayload[i + 1] = (byte) (channels[i] & 0xFF);
        }

        return enqueueFrame(31, delegatedPayload,
                31, extendedDataId) >= 0;
    }

    public final boolean sendAudioConnector(DeviceKind deviceKind) {

        Logger.log(3, "MelvofenCommandExecutor", "Sending: ICMD_APP_SET_AUDIO_CONNECTOR");

        // The wire byte is the enum's code, while data_id holds its ordinal. onCommandResult
        // recovers the constant through values()[data_id].
        final int extendedDataId = deviceKind.ordinal();
        final byte[] delegatedPayload = new byte[]{
                (byte) deviceKind.code
        };
        return enqueueFrame(156, delegatedPayload,
                156, extendedDataId) >= 0;
    }

    public final boolean sendMarkerAudio(AudioMode audioMode) {

        Logger.log(3, "MelvofenCommandExecutor", "Sending: ICMD_APP_SET_MARKER_AUDIO");

        // Same split as sendAudioConnector: code on the wire, ordinal in data_id.
        final int extendedDataId = audioMode.ordinal();
        final byte[] delegatedPayload = new byte[]{
                (byte) audioMode.code
        };
        return enqueueFrame(158, delegatedPayload,
                158, extendedDataId) >= 0;
    }

    public final boolean sendDectRegion(DectRegion region) {
        Logger.log(3, "MelvofenCommandExecutor", "Sending: ICMD_APP_SET_MELVOFEN_PARAMETER : MELVOFEN_PARAM_DECT_REGION");
        // For region ordinal 1, the payload is 05 01 and data_id is 0x0105.
        int extendedDataId = (region.ordinal() << 8) | 0x05;
        byte[] delegatedPayload = new byte[]{
                0x05,
                (byte) region.ordinal()
        };
        return enqueueFrame(31, delegatedPayload,
                31, extendedDataId) >= 0;
    }

    public final boolean sendBtName() {

        Logger.log(3, "MelvofenCommandExecutor", "Sending: ICMD_APP_SET_BT_NAME");
        // String.getBytes without an argument uses the platform default charset. data_id is 0
        // because a retry reads btName again.
        final byte[] delegatedPayload = btName.getBytes();
        return enqueueFrame(185, delegatedPayload,
                185, 0x00) >= 0;
    }

    public final boolean sendIrTracking(boolean pauseOrResume) {
        Logger.log(3, "MelvofenCommandExecutor", pauseOrResume ? "Sending: ICMD_APP_SET_DEFAULT_IR_TRACKING"
                : "ICMD_APP_PAUSE_IR_TRACKING");
        // The direction is carried by the opcode alone; both opcodes send no payload.
        int command = pauseOrResume ? 124
                : 125;
        return enqueueFrame(command, null, command, 0) >= 0;
    }

    public final boolean sendMarkerLabel(int[] markerLabel) {

        Logger.log(3, "MelvofenCommandExecutor", "Sending: ICMD_APP_SET_MARKER_PARAMETER : MARKER_PARAM_LABEL");
        final int markerId = markerLabel[0];
        final int newLabel = markerLabel[1];
        byte[] delegatedPayload = new byte[]{
                (byte) markerId,
                0x02,
                (byte) newLabel
        };
        // Bits 0-7 hold the parameter id 0x02, bits 8-15 the marker and bits 16-23 the label. For
        // example, marker 3 with label 7 gives 0x070302, which case 32 decodes back to {3, 7}.
        int data = ((markerId & 0xFF) << 8) | 0x02;
        data = ((newLabel & 0xFF) << 16) | data;
        return enqueueFrame(32, delegatedPayload,
                32, data) >= 0;
    }

    public final boolean sendMarkerVolume(int[] markerVolume) {
        Logger.log(3, "MelvofenCommandExecutor", "Sending: ICMD_APP_SET_MARKER_PARAMETER : MARKER_PARAM_VOLUME");
        final int markerId = markerVolume[0];
        final int newVolume = markerVolume[1];

        byte[] delegatedPayload = new byte[]{
                (byte) markerId,
                0x01,
                (byte) newVolume
        };
        // Same layout as the label, with parameter id 0x01.
        int data = ((markerId & 0xFF) << 8) | 0x01;
        data = ((newVolume & 0xFF) << 16) | data;
        return enqueueFrame(32, delegatedPayload,
                32, data) >= 0;
    }

    public final boolean sendMotionConfig(int motionConfig) {

        Logger.log(3, "MelvofenCommandExecutor", "Sending: ICMD_APP_SET_MOTION_CONFIG");

        // The payload keeps only the low byte, while data_id keeps the full value for the retry.
        final int extendedDataId = motionConfig;
        byte[] delegatedPayload = new byte[1];
        delegatedPayload[0] = (byte) motionConfig;
        return enqueueFrame(141, delegatedPayload,
                141, extendedDataId) >= 0;
    }

    public final boolean sendMultichannelMode() {

        Logger.log(3, "MelvofenCommandExecutor", "Sending: ICMD_APP_SET_MULTICHANNEL_MODE");

        return enqueueFrame(111, null,
                111, 0) >= 0;
    }

    public final boolean sendPrimaryMarker(int index) {
        Logger.log(3, "MelvofenCommandExecutor", "Sending: ICMD_APP_SET_MELVOFEN_PARAMETER : MELVOFEN_PARAM_PRIMARY_MARKER");

        // For index 2, data_id is 0x0203 and the payload is 03 02.
        int data = ((index & 0xFF) << 8) | 0x03;
        byte[] delegatedPayload = new byte[]{
                0x03,
                (byte) index
        };
        return enqueueFrame(31, delegatedPayload,
                31, data) >= 0;
    }

    public final boolean sendSpecialAudioMode(int[] audioUseCase) {

        // audioUseCase[0] must be a valid UseCase ordinal, or values() indexing throws.
        final UseCase useCase = UseCase.values()[audioUseCase[0]];
        Logger.log(3, "MelvofenCommandExecutor", "Sending: ICMD_APP_SET_MELVOFEN_PARAMETER : MELVOFEN_PARAM_SPECIAL_AUDIO_MODE");

        // The second value is shifted into bits 16 and up without a mask, and case 0x09 reads back
        // only bits 16-23.
        int data = (useCase.ordinal() << 8) | (audioUseCase[1] << 16) | 0x09;

        final byte[] delegatedPayload = new byte[10];
        // The ten-byte payload is 0x09, then the use-case byte, then a flag byte, then zeros.
        Arrays.fill(delegatedPayload, (byte) 0x00);
        delegatedPayload[0] = 0x09;
        delegatedPayload[1] = (byte) useCase.ordinal();
        if (useCase == UseCase.REMOTE_AUDIO) {
            // (x << 7) & 0xFF keeps only bit 0 of the second value, moved to bit 7. For
            // REMOTE_AUDIO with second value 1, byte 1 becomes ordinal | 0x80.
            delegatedPayload[1] |= (((audioUseCase[1]) << 7) & 0xFF);
        }
        // The flag byte is 0 for CLASSROOM and 1 for every other use case.
        delegatedPayload[2] = (byte) ((useCase == UseCase.CLASSROOM) ? 0x00 : 0x01);

        return enqueueFrame(31,
                delegatedPayload, 31, data) >= 0;
    }

    public final boolean sendTrackedMarker(int index) {
        Logger.log(3, "MelvofenCommandExecutor", "Sending: ICMD_APP_SET_MELVOFEN_PARAMETER : MELVOFEN_PARAM_TRACKED_MARKER");
        // For index 1, data_id is 0x0107 and the payload is 07 01.
        int data = ((index & 0xFF) << 8) | 0x07;
        byte[] delegatedPayload = new byte[]{
                0x07,
                (byte) index
        };
        return enqueueFrame(31,
                delegatedPayload, 31, data) >= 0;
    }

    public final boolean sendUsbA(UsbMode usbMode) {
        Logger.log(3, "MelvofenCommandExecutor", "Sending: ICMD_APP_SET_MELVOFEN_PARAMETER : MELVOFEN_PARAM_USB_A");
        // The USB mode ordinal is packed in bits 8-15, where case 0x0B reads it.
        int data = (usbMode.ordinal() << 8) | 0x0B;
        byte[] delegatedPayload = new byte[]{
                0x0B,
                (byte) usbMode.ordinal()
        };
        return enqueueFrame(31,
                delegatedPayload, 31, data) >= 0;
    }

    /**
     * Returns -4 when the device is disconnected or at least 15 frames await acknowledgement. It
     * returns -2 when the framed size exceeds 512 bytes, -1 when the output buffer lacks room, and
     * 0 on success. The send methods report true only for 0. command and expected are stored in
     * the SentFrame and come back to onCommandResult as command and data_id.
     */
    public int enqueueFrame(int opcode, byte[] payload, int command, int expected) {
        if (!device.connected) {
            return -4;
        }
        int payload_size = (payload != null) ? payload.length : 0;
        // The envelope is FE 80 01, opcode, payload length, payload, FF, so the frame is six bytes
        // longer than the payload. The length field holds only the low byte of the payload size.
        int buffer_size = payload_size + 6;
        byte[] buffer = new byte[buffer_size];
        buffer[0] = (byte) 0xFE;
        buffer[1] = (byte) 0x80;
        buffer[2] = 0x01;
        buffer[3] = (byte) opcode;
        buffer[4] = (byte) payload_size;
        if (payload_size > 0) {
            System.arraycopy(payload, 0, buffer, 5, payload_size);
        }
        buffer[5 + payload_size] = (byte) 0xFF;
        XportProtocol decoder = device.xport;

        int result = -4;
        // Once 15 frames are outstanding, result stays -4 and nothing is queued, the same value
        // onCommandResult ignores.
        if (decoder.sentFrames.size() < 15) {
            if (buffer_size == 0 || buffer_size > 512) {
                result = -2;
            } else {
                // The frame is rounded up to whole 32-bit words, and each word becomes five bytes.
                // Adding three header bytes and one checksum byte gives the +4. For example, an
                // empty payload gives 6 bytes, 2 words and 14 output bytes.
                int word_count = (buffer_size + 3) >> 2;
                byte[] out_data = new byte[word_count * 5 + 4];
                // The sequence advances before use and wraps within 0-15.
                decoder.ackSequence = (decoder.ackSequence + 1) & 0x0f;
                int sequence = decoder.ackSequence;
                XportProtocol.SentFrame sentFrame = new XportProtocol.SentFrame(sequence, command, expected, System.currentTimeMillis());
                decoder.sentFrames.add(sentFrame);
                // The first byte carries the sequence in its low four bits and 0x20 always. 0x10
                // is added when ackToggle is nonzero.
                int packet_type = decoder.ackSequence | 0x20;
                if (decoder.ackToggle != 0) {
                    packet_type |= 0x10;
                }
                // The checksum starts from packet_type ^ 0x7f and is XORed with every later header
                // and word byte.
                int checksum = packet_type ^ 0x7f;
                out_data[0] = (byte) packet_type;
                out_data[1] = (byte) 0x82;
                // The length byte stores word_count - 1 with the top bit set. The 512-byte limit
                // gives at most 128 words, so the count fits in seven bits as 0xFF.
                int length_byte = (word_count - 1) | 0x80;
                checksum = checksum ^ 0x82 ^ length_byte;
                out_data[2] = (byte) length_byte;
                int index = 3;
                int in = 0;
                // Each little-endian 32-bit word is sent as one 4-bit and four 7-bit groups.
                while (word_count != 0) {
                    // Bytes are gathered little-endian; bytes past the end of the buffer stay zero
                    // in the last word.
                    int word = buffer[in++] & 0xff;
                    if (in < buffer_size) {
                        word |= (buffer[in++] & 0xff) << 8;
                    }
                    if (in < buffer_size) {
                        word |= (buffer[in++] & 0xff) << 16;
                    }
                    if (in < buffer_size) {
                        word |= (buffer[in++] & 0xff) << 24;
                    }

                    // Four bits plus four 7-bit groups cover all 32 bits. Each group is masked
                    // after the shift, so sign extension from >> does not leak in. For example, FE
                    // 80 01 82 (opcode 130) forms 0x820180FE, which is sent as 18 90 86 81 FE.
                    int part0 = ((word >> 28) & 0x0f) | 0x10;
                    int part1 = ((word >> 21) & 0x7f) | 0x80;
                    int part2 = ((word >> 14) & 0x7f) | 0x80;
                    int part3 = ((word >> 7) & 0x7f) | 0x80;
                    int part4 = ((word >> 0) & 0x7f) | 0x80;
                    out_data[index++] = (byte) part0;
                    out_data[index++] = (byte) part1;
                    out_data[index++] = (byte) part2;
                    out_data[index++] = (byte) part3;
                    out_data[index++] = (byte) part4;
                    checksum = checksum ^ part0 ^ part1 ^ part2 ^ part3 ^ part4;
                    word_count--;
                }

                // The top bit is forced on, the same as on every byte except the first.
                out_data[index++] = (byte) (checksum | 0x80);
                int buffer_length = decoder.output.length;
                // The frame is appended only if all of it fits in the 512-byte output area; a
                // partial frame is never written.
                if (buffer_length + index <= 512) {
                    System.arraycopy(out_data, 0, decoder.output.data, buffer_length, index);
                    decoder.output.length += index;
                    result = 0;
                } else {
                    // The rollback removes the recorded frame and steps the sequence back, so the
                    // next frame reuses this number and the outstanding count stays accurate.
                    decoder.sentFrames.remove(sentFrame);
                    decoder.ackSequence = (sequence - 1) & 0x0f;
                    result = -1;
                }
            }
        }
        return result;
    }

    /**
     * Inner class pairing a DeviceCommand with an arbitrary token object, the element type of the
     * pending queue.
     */
    public class PendingCommand {
        public DeviceCommand callback;
        public Object token;

        public PendingCommand(DeviceCommand cb, Object tk) {
            this.callback = cb;
            this.token = tk;
        }
    }

}
