/*
 * Sends a DECT firmware image to the device in fixed 132-byte blocks through the device's command
 * sender. parseHeader reads the block count, start address and erase length from the image header
 * and announces them in a start frame. It moves to START_UPDATE only if that frame was enqueued.
 * After that, sendDataBlock sends single blocks by index. dectFirmware must be set before either
 * method runs, and reset returns every counter to zero and the state to IDLE.
 */
package com.melvofen.android.swivlconnect.device;

import logging.HexFormatter;
import com.melvofen.android.utils.Logger;
import app.melvofen.packet.MelvofenPacketUtils;
import device.protocol.MelvofenCommandExecutor;
import app.device.monitor.LogUtil;

public final class DectFirmwareUpdater {
  public final int startState = 1;
  public final int waitState = 2;
  public final int retryState = 3;
  public final int blockSize = 132;
  public final String tag = DectFirmwareUpdater.class.getSimpleName();
  public final MelvofenDevice device;
  public final int headerOffset = 40;
  public final int maxRetries = 5;
  public DectUpdateState updateState;
  public int dataBlockIndex;
  public int blocksWritten;
  public byte[] dectFirmware;
  public MelvofenCommandExecutor transport;

  public int totalBlocks;
  public int startAddress;
  public int eraseLength;
  public int lastBlockResult;
  public int lastBlockCount;

  public enum DectUpdateState { IDLE, START_UPDATE, WRITE_NEXT_DATA_PACKET }

  public DectFirmwareUpdater(MelvofenDevice d) {
    this.device = d;
    this.transport = d.commandSender;

    reset();
  }

  public boolean isUpdating() {
    return this.updateState != DectUpdateState.IDLE;
  }

  /**
   * Block n covers image bytes 40 + 132*n up to 40 + 132*(n+1), skipping the 40-byte header; block
   * 2 starts at offset 304. The image must hold the whole block, or arraycopy throws.
   */
  public boolean sendDataBlock(int blockIndex) {
    byte[] blockData = new byte[this.blockSize];
    System.arraycopy(
        this.dectFirmware,
        (blockIndex * this.blockSize) + this.headerOffset,
        blockData,
        0,
        this.blockSize
    );

    final String logMsg =
        "Sending: ICMD_APP_DECT_UPDATE_NEW_DATA" +
            " : blockIndex = " + blockIndex +
            ", payload = " + HexFormatter.format(blockData);
    Logger.log(3, tag, logMsg);

    // The block index is OR'ed into the low bits of the frame type.
    int result = this.transport.enqueueFrame(0xb8, blockData, 0x106, 0xb8000000 | blockIndex);
    // Only a block that was enqueued counts. lastBlockResult takes the block's first four bytes
    // read as a little-endian int.
    if (result >= 0) {
      blocksWritten++;
      lastBlockResult = MelvofenPacketUtils.readIntLE(blockData, 0);
    }
    return result >= 0;
  }

  /**
   * The 10-byte start payload holds the total blocks as a little-endian short at 0..1, the start
   * address as an int at 2..5 and the erase length as an int at 6..9. These are the fields
   * parseHeader reads from image offsets 30, 32 and 36.
   */
  public boolean sendUpdateStart() {
    byte[] payload = new byte[10];
    MelvofenPacketUtils.writeShortLE(totalBlocks, payload, 0);
    MelvofenPacketUtils.writeIntLE(startAddress, payload, 2);
    MelvofenPacketUtils.writeIntLE(eraseLength, payload, 6);

    Logger.log(3, tag, "Sending: ICMD_APP_MARKER_DECT_UPDATE_START : payload = " +  HexFormatter .format(payload));
    LogUtil.appendAndLog(new StringBuilder()
        .append("total blocks: ").append(totalBlocks)
        .append(", startAddress: ").append(startAddress)
        .append(", eraseLength: "), eraseLength, 3,
        tag);

    int result = this.transport.enqueueFrame(0xb7, payload, 0x106, 0xb7000000);

    return (result >= 0);
  }

  /**
   * The chained assignments leave every counter at zero.
   */
  public void reset() {
    updateState = DectUpdateState.IDLE;
    blocksWritten = 0;
    dataBlockIndex = 0;
    totalBlocks = blocksWritten;
    lastBlockCount = totalBlocks;
    lastBlockResult = lastBlockCount;
  }

  /**
   * The header fields sit at offsets 30 to 39, inside the 40 bytes that sendDataBlock skips. If
   * the start frame is not enqueued, the state stays as it was.
   */
  public void parseHeader() {
    this.totalBlocks = MelvofenPacketUtils.readShortLE(this.dectFirmware, 30);
    this.startAddress = MelvofenPacketUtils.readIntLE(this.dectFirmware, 32);
    this.eraseLength = MelvofenPacketUtils.readIntLE(this.dectFirmware, 36);
    boolean sendUpdateStart = sendUpdateStart();
    if (sendUpdateStart) {
      setUpdateState(DectUpdateState.START_UPDATE);
    }
  }

  public void setUpdateState(final DectUpdateState newState) {
    this.updateState = newState;

    final String logMsg = "setNewUpdateState: "+this.updateState;
    Logger.log(3, tag, logMsg);
  }
}
