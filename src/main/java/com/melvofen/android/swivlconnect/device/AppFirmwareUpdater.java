/*
 * Drives an update of the device's main application image through the device's command sender.
 * Each send method builds a small payload that starts with an opcode, mostly from bytes of
 * linkFirmware, and enqueues it as one frame; it returns true when the enqueue result is
 * non-negative. This class does not advance bytesWritten; reportProgress reads whatever value it
 * holds. updateCommandError and reportProgress turn retries, failure and progress into listener
 * events on the device. linkFirmware must be set before any method that reads it.
 */
package com.melvofen.android.swivlconnect.device;

import device.events.DeviceEvent;
import device.events.LinkEvent;
import logging.HexFormatter;
import com.melvofen.android.utils.Logger;
import app.melvofen.packet.MelvofenPacketUtils;

public final class AppFirmwareUpdater {
  public final MelvofenDevice device;
  public final String tag = AppFirmwareUpdater.class.getName();
  public final int maxRestartCount;
  public final int payloadHeaderSize;
  public final int appStartAddress;
  public final int maxPayloadSize;

  public AppUpdateState updateState;

  public int bytesWritten;
  public int restartCount;
  public int lastProgress;
  public byte[] linkFirmware;
  public int updateVersion = 1;
  public AppFlashState flashState;
  public int unusedCounter;

  public enum AppFlashState {
    FLASH_NOT_INIT(0),
    FLASH_IS_EMPTY(1),
    UPDATE_READY(2),
    UPDATE_COMPLETE(3),
    UPDATE_CRC_ERROR(4),
    ERASING_PROCESS(5),
    UPDATE_NEED(6);

    AppFlashState(int code) {}
  }
  public enum AppUpdateState { IDLE, SWITCH_TO_BOOTLOADER, START_UPDATE, WRITE_NEXT_DATA_PACKET, SWITCH_TO_FIRMWARE }


  /**
   * Fixed protocol parameters: a chunk carries at most 240 data bytes, and up to three restarts
   * are allowed before the update is abandoned.
   */
  public AppFirmwareUpdater(MelvofenDevice d) {
    this.payloadHeaderSize = 4;
    this.maxRestartCount = 3;
    this.appStartAddress = 0x204;
    this.maxPayloadSize = 240;
    this.updateState = AppUpdateState.IDLE;
    this.device = d;
  }

  public boolean sendRunBootloader() {
    Logger.log(3, tag, "Sending: ICMD_REBOOT_TO_BOOTLOADER");
    byte[] temp_bytes = {(byte) 0xb4, (byte) 0x01, (byte) this.payloadHeaderSize};
    int packetType = 0xa0 << 24;
    int timeout = 260;
    int code = this.device.commandSender.enqueueFrame(250, temp_bytes, timeout, packetType);

    return (code >= 0);
  }

  /**
   * Sends the chunk of linkFirmware that starts at the given offset. The payload is 0xac, a length
   * byte of 6 plus the chunk size, the offset as a little-endian int at bytes 2..5, the chunk size
   * as a little-endian short at 6..7, then the data. For a 1000-byte image at offset 960, the
   * chunk is 40 bytes, the payload 48 bytes and the length byte 46.
   */
  public boolean sendFlashNextUpdate(int bytesWritten) {
    int addr = bytesWritten;
    // The 16-bit left shift drops the OR'ed high byte out of the int, so type ends up equal to
    // (addr - 84) << 16.
    bytesWritten = (addr - 84) | 0xfa000000;
    int type = bytesWritten << 16;

    int packetSize;

    // The size is capped at maxPayloadSize, so the last chunk holds whatever remains; the offset
    // must be below the image length.
    packetSize = Math.min(this.linkFirmware.length - addr, this.maxPayloadSize);

    final byte[] payload = new byte[8 + packetSize];
    payload[0] = (byte) 0xac;
    payload[1] = (byte) (6 + packetSize);
    MelvofenPacketUtils.writeIntLE(addr, payload, 2);
    MelvofenPacketUtils.writeShortLE(packetSize, payload, 6);

    System.arraycopy(this.linkFirmware, addr, payload, 8, packetSize);
    final String logMsg =
        "Sending: ICMD_APP_FLASH_Next_update" +
            " : address = " + addr +
            ", payload = " + HexFormatter.format(payload);
    Logger.log(3, tag, logMsg);
    return 0 <= this.device.commandSender.enqueueFrame(250, payload, 0x00000104, type);
  }

  /**
   * The restart payload is 0xab and length 8, then the four image bytes at appStartAddress copied
   * as they are, then the total image length as a little-endian int. The image must be at least
   * 0x208 bytes long.
   */
  public boolean sendRestartUpdate() {
    final byte[] payload = new byte[10];
    payload[0] = (byte) 0xab;           // opCode
    payload[1] = (byte) 8;              // payloadLength
    System.arraycopy(this.linkFirmware, this.appStartAddress, payload, 2, 4);
    MelvofenPacketUtils.writeIntLE(this.linkFirmware.length, payload, 6);
    final String logMsg =
        "Sending: ICMD_APP_FLASH_Restart_update" +
            " : linkFirmware.length = " + this.linkFirmware.length +
            ", payload = " + HexFormatter.format(payload);
    Logger.log(3, tag, logMsg);
    return 0 <= this.device.commandSender.enqueueFrame(250, payload, 0x00000104, 0x07d00000);
  }

  /**
   * Carries the same four image bytes at appStartAddress as the restart command, after opcode 0xae
   * and length 4.
   */
  public boolean sendRunApplication() {
    Logger.log(3, tag, "Sending: ICMD_APP_RUN_Application");
    byte[] temp_bytes = {(byte) 0xae, (byte) 4, 0, 0, 0, 0};

    System.arraycopy(this.linkFirmware, this.appStartAddress, temp_bytes, 2, 4);

    int packetType = 0x3e800000;
    int timeout = 0x00000101;

    int code = this.device.commandSender.enqueueFrame(250, temp_bytes, timeout, packetType);
    return code >= 0;
  }

  public void setUpdateState(AppUpdateState state) {
    this.updateState = state;
    final long timeStamp = System.currentTimeMillis();
    Logger.log(3, tag, "setNewUpdateState: "+this.updateState);
  }

  /**
   * With maxRestartCount 3, errors one to three send the update back to SWITCH_TO_BOOTLOADER; the
   * fourth sets IDLE and reports a false LINK_UPDATE_RESULT. Nothing here resets restartCount.
   */
  public void updateCommandError() {
    restartCount++;
    if (restartCount <= maxRestartCount) {
      setUpdateState(AppUpdateState.SWITCH_TO_BOOTLOADER);
    } else {
      setUpdateState(AppUpdateState.IDLE);
      device.notifyListeners(DeviceEvent.LINK_STATE, LinkEvent.LINK_UPDATE_RESULT, false);
    }

    Logger.log(3, tag, "updateCommandError()|restartCount = "+restartCount);
  }

  /**
   * Computes an integer percentage, e.g. 480 of 1000 bytes gives 48. Listeners hear only changes,
   * and because lastProgress starts at 0 the first report is the first non-zero value. An empty
   * image would divide by zero.
   */
  public void reportProgress() {
    int progress = bytesWritten * 100 / linkFirmware.length;
    if (lastProgress != progress) {
      lastProgress = progress;
      device.notifyListeners(DeviceEvent.LINK_STATE, LinkEvent.LINK_UPDATE_PROGRESS, progress);
    }
  }
}
