/*
 * Decodes one link packet by its type and applies it to the device state. Type 1 carries the link
 * firmware version and boot flag. Type 15 carries the DECT firmware version or its update
 * progress. Type 41 carries the DECT mode. Type 170 carries the link bootloader flash status,
 * which drives the AppFirmwareUpdater step by step: entering the bootloader, starting, writing
 * data packets, and switching back to the firmware. Type 20 is only logged, and unknown types are
 * logged and dropped. Device-level changes are sent as LINK_STATE notifications with a LinkEvent
 * naming the changed field.
 */
package device.protocol;

import android.util.Log;

import com.melvofen.android.swivlconnect.device.DectMode;
import com.melvofen.android.swivlconnect.device.MelvofenDevice;
import com.melvofen.android.swivlconnect.device.AppFirmwareUpdater;

import device.events.DeviceEvent;
import device.events.LinkEvent;

import app.mapping.ConnectionResultMapper;

import kotlin.jvm.internal.Intrinsics;

import com.melvofen.android.utils.Logger;

import app.melvofen.packet.MelvofenPacketUtils;

import java.util.Arrays;
import java.util.Objects;

/**
 * Decodes one MELVOFEN packet from the link and applies it to the device. Every branch checks a
 * minimum payload length before reading, so a short packet is logged and dropped instead of being
 * read past its end.
 */
public final class PacketHandler {
    /**
     * The if chain is nested, so type 1 passes every test and reaches the firmware-info handling
     * at the end of the method.
     */
    public static final void handlePacket(MelvofenDevice melvofenDevice, int packetType, byte[] data) {
        // Every listener call here uses this event, with the LinkEvent as its first argument.
        DeviceEvent deviceEvent = DeviceEvent.LINK_STATE;
        Intrinsics.checkNotNullParameter(melvofenDevice, "melvofenDevice");
        Intrinsics.checkNotNullParameter(data, "data");
        if (packetType != 1) {
            if (packetType != 15) {
                if (packetType != 20) {
                    if (packetType != 41) {
                        if (packetType != 170) {
                            Logger.log(6, "b8.c", Intrinsics.stringPlus("Received unknown MELVOFEN-packet: ", Integer.valueOf(packetType)));
                            return;
                        }
                        if (!hasLength(data, 10, packetType)) {
                            return;
                        }
                        // Layout: byte 0 is the flash state, byte 1 the command result, and bytes
                        // 2..5 and 6..9 are little-endian 32-bit version and address. For example,
                        // address bytes 00 02 00 00 give 512.
                        int flashStateIndex = data[0] & 255;
                        int commandResult = data[1] & 255;
                        int version = ((data[5] & 255) << 24) | ((data[4] & 255) << 16) | ((data[3] & 255) << 8) | (data[2] & 255);
                        int address = (data[6] & 255) | ((data[8] & 255) << 16) | ((data[7] & 255) << 8) | ((data[9] & 255) << 24);
                        // Both indices are checked against their enum sizes before values() is
                        // indexed, so a bad status cannot throw here.
                        if (commandResult >= ConnectionResultMapper.commandResultValues().length
                                || flashStateIndex >= AppFirmwareUpdater.AppFlashState.values().length) {
                            Logger.log(6, "b8.c", "Received invalid ICMD_MELVOFEN_FLASHSTATUS: commandResult = " + commandResult + ", flashState = " + flashStateIndex);
                            return;
                        }
                        // Called for every valid flash status, before the update state machine
                        // reads the device's link boot mode.
                        melvofenDevice.setLinkBootMode(true);
                        AppFirmwareUpdater updater = melvofenDevice.extraUpdater;
                        Objects.requireNonNull(updater);
                        AppFirmwareUpdater.AppUpdateState idle = AppFirmwareUpdater.AppUpdateState.IDLE;
                        updater.flashState = AppFirmwareUpdater.AppFlashState.values()[flashStateIndex];
                        String tag = updater.tag;
                        StringBuilder builder = new StringBuilder("newLinkBootloaderState(), commandResult = ").append(commandResult)
                                .append(", flashState = ").append(flashStateIndex).append(", address = ").append(address)
                                .append(", version = ");
                        String versionText = String.format("%04X", Integer.valueOf(version));
                        Logger.log(3, tag, builder.append(versionText).toString());
                        // Results 0..2 go to the state machine. Any higher result is an error, and
                        // updateCommandError runs only while an update is in progress.
                        if (commandResult > 2) {
                            Logger.log(3, updater.tag, Intrinsics.stringPlus("newLinkBootloaderState()|commandResult = ", Integer.valueOf(commandResult)));
                            if (updater.updateState != idle) {
                                updater.updateCommandError();
                            }
                        } else {
                            AppFirmwareUpdater.AppUpdateState writeNextPacket = AppFirmwareUpdater.AppUpdateState.WRITE_NEXT_DATA_PACKET;
                            if (updater.flashState != null) {
                                Logger.log(3, updater.tag, "checkNewLinkBootloaderState() flashstate = " + updater.flashState
                                        + ", bootmode = " + updater.device.linkBootMode);
                                // ordinals 1..4: switch to bootloader, start update, write next data packet, switch to firmware
                                int ordinal = updater.updateState.ordinal();
                                // Any other ordinal leaves the update state unchanged.
                                if (ordinal != 1) {
                                    if (ordinal != 2) {
                                        if (ordinal != 3) {
                                            if (ordinal == 4) {
                                                Logger.log(3, updater.tag, "checkNewBootloaderState() SWITCH_TO_FIRMWARE");
                                                // The update ends once the link no longer reports
                                                // boot mode after the run command.
                                                if (!updater.device.linkBootMode) {
                                                    updater.setUpdateState(idle);
                                                }
                                            }
                                        } else {
                                            Logger.log(3, updater.tag, "checkNewBootloaderState() WRITE_NEXT_DATA_PACKET");
                                            // Only result 2 moves this step forward. UPDATE_READY
                                            // (mapping 1) keeps writing, UPDATE_COMPLETE (mapping
                                            // 2) finishes, and any other flash state raises an
                                            // error.
                                            if (commandResult == 2) {
                                                AppFirmwareUpdater.AppFlashState currentFlashState = updater.flashState;
                                                int mapping;
                                                if (currentFlashState == null) {
                                                    mapping = -1;
                                                } else {
                                                    mapping = currentFlashState == AppFirmwareUpdater.AppFlashState.UPDATE_READY ? 1
                                                            : currentFlashState == AppFirmwareUpdater.AppFlashState.UPDATE_COMPLETE ? 2 : 0;
                                                }
                                                if (mapping != 1) {
                                                    if (mapping != 2) {
                                                        updater.updateCommandError();
                                                    } else {
                                                        // Finishing clears the byte count, moves to
                                                        // SWITCH_TO_FIRMWARE, reports success to listeners
                                                        // and then tells the link to run the application.
                                                        updater.updateState = idle;
                                                        updater.bytesWritten = 0;
                                                        updater.setUpdateState(AppFirmwareUpdater.AppUpdateState.SWITCH_TO_FIRMWARE);
                                                        updater.device.notifyListeners(deviceEvent, LinkEvent.LINK_UPDATE_RESULT, Boolean.TRUE);
                                                        updater.sendRunApplication();
                                                    }
                                                } else {
                                                    int expectedAddress = address;
                                                    int sentOffset = updater.bytesWritten;
                                                    // only send the next packet once the link confirmed the previous one
                                                    if (expectedAddress == sentOffset) {
                                                        byte[] linkFirmware = updater.linkFirmware;
                                                        if (linkFirmware == null) {
                                                            Intrinsics.throwUninitializedPropertyAccessException("linkFirmware");
                                                            throw null;
                                                        }
                                                        // Example: with a 10000-byte image and
                                                        // maxPayloadSize 256, offset 9728 sends 256 bytes
                                                        // and offset 9984 sends 16. At offset 10000 nothing
                                                        // is sent and the updater waits for UPDATE_COMPLETE.
                                                        // A status whose address differs from bytesWritten,
                                                        // such as a repeated one, sends nothing.
                                                        int length = linkFirmware.length - sentOffset;
                                                        int maxLength = updater.maxPayloadSize;
                                                        if (length > maxLength) {
                                                            length = maxLength;
                                                        }
                                                        if (length > 0) {
                                                            // The packet is sent from the old offset, and
                                                            // bytesWritten then moves to the offset the link
                                                            // must echo back next.
                                                            updater.sendFlashNextUpdate(sentOffset);
                                                            updater.bytesWritten += length;
                                                            updater.setUpdateState(writeNextPacket);
                                                            updater.reportProgress();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        Logger.log(3, updater.tag, "checkNewBootloaderState() START_UPDATE");
                                        // Writing starts only when the link reports UPDATE_READY
                                        // with result 2.
                                        if (updater.flashState == AppFirmwareUpdater.AppFlashState.UPDATE_READY && commandResult == 2) {
                                            updater.setUpdateState(writeNextPacket);
                                            updater.reportProgress();
                                        }
                                    }
                                } else {
                                    Logger.log(3, updater.tag, "checkNewLinkBootloaderState() SWITCH_TO_BOOTLOADER");
                                    // Once the link is in boot mode, the counters are zeroed and
                                    // the restart command is sent, so the next status is handled
                                    // in START_UPDATE.
                                    if (Intrinsics.areEqual(updater.device.linkBootMode, Boolean.TRUE)) {
                                        updater.bytesWritten = 0;
                                        updater.unusedCounter = 0;
                                        updater.setUpdateState(AppFirmwareUpdater.AppUpdateState.START_UPDATE);
                                        updater.sendRestartUpdate();
                                    }
                                }
                            }
                        }
                        Log.d("b8.c", Intrinsics.stringPlus("ICMD_MELVOFEN_FLASHSTATUS: ", Integer.valueOf(flashStateIndex)));
                        return;
                    } else {
                        if (!hasLength(data, 8, packetType)) {
                            return;
                        }
                        // The mode byte is not masked, so values 128..255 read as negative and are
                        // rejected. Bytes 3..7 are only logged, but the length check requires
                        // them.
                        int dectModeIndex = data[2];
                        if (dectModeIndex < 0 || dectModeIndex >= DectMode.values().length) {
                            Logger.log(6, "b8.c", Intrinsics.stringPlus("Received invalid ICMD_MELVOFEN_DECT_CONFIG mode: ", Integer.valueOf(dectModeIndex)));
                            return;
                        }
                        DectMode dectMode = DectMode.values()[dectModeIndex];
                        // Listeners hear only about an actual mode change.
                        if (melvofenDevice.wirelessLinkState != dectMode) {
                            melvofenDevice.wirelessLinkState = dectMode;
                            melvofenDevice.notifyListeners(deviceEvent, LinkEvent.LINK_DECT_MODE, dectMode);
                        }
                        Log.d("b8.c", Intrinsics.stringPlus("ICMD_MELVOFEN_DECT_CONFIG: ", dectMode));
                        Log.d("b8.c", "RFPI: " + ((int) data[3]) + ", " + ((int) data[4]) + ", " + ((int) data[5]) + ", " + ((int) data[6]) + ", " + ((int) data[7]));
                        return;
                    }
                } else {
                    // The payload is not read, so no length check is needed.
                    Log.d("b8.c", "ICMD_MELVOFEN_PAIRED_DEVICES");
                    return;
                }
            } else {
                if (!hasLength(data, 7, packetType)) {
                    return;
                }
                // State 0 reports the version in bytes 1..3. State 2 reads readShortLE at offset 1
                // and readIntLE at offset 3, so it needs bytes up to index 6. States above 3 are
                // dropped without a callback.
                int dectState = data[0] & 255;
                Log.d("b8.c", "ICMD_MELVOFEN_DECTS_FW_STATE: " + data[0] + ", " + data[1] + ", " + data[2] + ", " + data[3] + ", " + data[4] + ", " + data[5] + ", " + data[6]);
                if (dectState != 0) {
                    if (dectState != 1) {
                        if (dectState != 2) {
                            if (dectState == 3) {
                                melvofenDevice.onLinkDectUpdateState(3, 0, 0);
                                return;
                            }
                            return;
                        }
                        melvofenDevice.onLinkDectUpdateState(2, MelvofenPacketUtils.readShortLE(data, 1), MelvofenPacketUtils.readIntLE(data, 3));
                        return;
                    }
                    melvofenDevice.onLinkDectUpdateState(1, 0, 0);
                    return;
                }
                // DECT firmware version arrives in reverse byte order
                byte[] dectVersion = {data[3], data[2], data[1]};
                // The version event fires only on a change, but onLinkDectUpdateState(0, 0, 0)
                // runs for every state-0 packet.
                if (!Arrays.equals(melvofenDevice.linkDectImage, dectVersion)) {
                    melvofenDevice.linkDectImage = dectVersion;
                    melvofenDevice.notifyListeners(deviceEvent, LinkEvent.LINK_DECT_FW_VERSION_NUMERIC, dectVersion);
                }
                melvofenDevice.onLinkDectUpdateState(0, 0, 0);
                return;
            }
        }
        // Bytes 0..2 are the link version, and bit 0x20 of byte 3 is the boot flag, so 0x21 sets
        // boot mode and 0x01 clears it.
        if (!hasLength(data, 4, packetType)) {
            return;
        }
        byte[] linkVersion = new byte[3];
        System.arraycopy(data, 0, linkVersion, 0, 3);
        boolean bootMode = (data[3] & 32) != 0;
        if (!Arrays.equals(melvofenDevice.linkImage, linkVersion)) {
            melvofenDevice.linkImage = linkVersion;
            melvofenDevice.notifyListeners(deviceEvent, LinkEvent.LINK_FW_VERSION_NUMERIC, linkVersion);
        }
        // Boot mode is pushed on every packet, even when the version is unchanged.
        melvofenDevice.setLinkBootMode(bootMode);
        Log.d("b8.c", "ICMD_MELVOFEN_FIRMWARE_INFO: " + ((int) linkVersion[0]) + ", " + ((int) linkVersion[1]) + ", " + ((int) linkVersion[2]));
    }

    /**
     * Longer packets pass, and bytes beyond the ones each branch reads are ignored.
     */
    private static boolean hasLength(byte[] data, int length, int packetType) {
        if (data.length >= length) {
            return true;
        }
        Logger.log(6, "b8.c", "Received short MELVOFEN-packet " + packetType + ": " + data.length + " bytes");
        return false;
    }
}
