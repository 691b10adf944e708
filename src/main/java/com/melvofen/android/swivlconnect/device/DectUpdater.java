/*
 * Sends DECT firmware updates through the device's command executor. The image starts with a
 * 40-byte header holding version, size and CRC. readHeader parses that header and sends the start
 * command, moving to START_UPDATE only if the frame was queued. sendDataBlock then sends the
 * 132-byte blocks that follow the header. firmware must be assigned before readHeader or
 * sendDataBlock is called.
 */
package com.melvofen.android.swivlconnect.device;

import logging.HexFormatter;
import com.melvofen.android.utils.Logger;
import app.melvofen.packet.MelvofenPacketUtils;
import device.protocol.MelvofenCommandExecutor;

public class DectUpdater {

    public final MelvofenCommandExecutor connection;
    public byte[] firmware;
    public int firmwareCrc;
    public int firmwareSize;
    public int firmwareVersion;
    public int blockIndex;
    public int sentCount;
    public DectUpdateState state;
    public final MelvofenDevice device;
    public int blocksSent;
    public int lastResponse;

    public enum DectUpdateState {
        IDLE,
        START_UPDATE,
        WRITE_NEXT_DATA_PACKET,
    }

    public DectUpdater(MelvofenDevice melvofenDevice) {
        device = melvofenDevice;
        connection = melvofenDevice.commandSender;
        reset();
    }

    public boolean isUpdating() {
        return state != DectUpdateState.IDLE;
    }

    public final void reset() {
        state = DectUpdateState.IDLE;
        blockIndex = 0;
        sentCount = 0;
        firmwareVersion = 0;
        lastResponse = 0;
        blocksSent = 0;
    }

    // Reads the update parameters from the firmware image header
    public final void readHeader() {
        // Header layout: version as a little-endian short at byte 30, size at byte 32, CRC at byte
        // 36.
        firmwareVersion = MelvofenPacketUtils.readShortLE(firmware, 30);
        firmwareSize = MelvofenPacketUtils.readIntLE(firmware, 32);
        firmwareCrc = MelvofenPacketUtils.readIntLE(firmware, 36);
        if (sendUpdateStart()) {
            setState(DectUpdateState.START_UPDATE);
        }
    }

    public final boolean sendDataBlock(int blockIndex) {
        // Data blocks of 132 bytes follow the 40-byte image header
        byte[] payload = new byte[132];
        // Block n starts at n*132+40; for block 2 that is byte 304, covering bytes 304 to 435.
        System.arraycopy(firmware, blockIndex *132 + 40, payload, 0, payload.length);

        Logger.log(3, "k", "Sending: ICMD_APP_DECT_UPDATE_NEW_DATA : blockIndex = " + blockIndex + ", payload = " + HexFormatter.format(payload));
        // The low bits of the command id carry the block index under the fixed top byte.
        int commandId = connection.enqueueFrame(0xB6, payload, 0x0103, 0xB6000000 | blockIndex);
        if (commandId >= 0) {
            blocksSent++;
            // lastResponse keeps the first four bytes of the block just queued, read
            // little-endian.
            lastResponse = MelvofenPacketUtils.readIntLE(payload, 0);
        }

        // A negative id from the executor means the frame was not queued, and blocksSent is then
        // left unchanged.
        return commandId >= 0;
    }

    public final boolean sendUpdateStart() {
        // Start payload: version in bytes 0-1, size in 2-5, CRC in 6-9.
        byte[] payload = new byte[10];

        MelvofenPacketUtils.writeShortLE(firmwareVersion, payload, 0);
        MelvofenPacketUtils.writeIntLE(firmwareSize, payload, 2);
        MelvofenPacketUtils.writeIntLE(firmwareCrc, payload, 6);
        Logger.log(3, "k", "Sending: ICMD_APP_DECT_UPDATE_START : payload = " + HexFormatter.format(payload));
        int commandId = connection.enqueueFrame(0xB5, payload, 0x0103, 0xB5000000);
        return commandId >= 0;
    }

    public final void setState(DectUpdateState newState) {
        state = newState;
        Logger.log(3, "k", "setNewUpdateState: " + newState);
    }

}
