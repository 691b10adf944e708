/*
 * Updates a marker's firmware through the parent device's command sender, one step per call of
 * checkBootloaderState. That method reads flashState, waitCount, expectedOffset and the marker's
 * boot mode, then moves updateState through SWITCH_TO_BOOTLOADER, START_UPDATE,
 * WRITE_NEXT_DATA_PACKET and SWITCH_TO_FIRMWARE. It sends the start, data and run frames as each
 * condition is met. Data goes out in chunks of at most 24 bytes, and each frame type carries the
 * marker index in its top byte. Failures restart from the bootloader up to three times before the
 * result is reported as false.
 */
package com.melvofen.android.swivlconnect.device;

import device.events.DeviceEvent;
import logging.HexFormatter;
import com.melvofen.android.utils.Logger;
import app.melvofen.packet.MelvofenPacketUtils;
import device.protocol.Marker;
import device.protocol.MelvofenCommandExecutor;
import app.device.monitor.LogUtil;

public final class MarkerFirmwareUpdater {
  public final Marker device;
  public final MelvofenCommandExecutor connection;
  public byte[] runOptions;


  public int restartCount;
  public Integer flashState;
  public int waitCount;
  public MarkerUpdateState updateState;
  public int expectedOffset;
  public int bytesSent;
  public Integer lastReportedProgress;
  public byte[] markerFirmware;
  public long stateChangedAt;


  public enum MarkerUpdateState {IDLE, SWITCH_TO_BOOTLOADER, START_UPDATE, WRITE_NEXT_DATA_PACKET, SWITCH_TO_FIRMWARE}

  /**
   * reset leaves flashState null, so checkBootloaderState does nothing until flashState is set,
   * unless the marker index is 0x7f.
   */
  public MarkerFirmwareUpdater(Marker marker) {
    this.device = marker;
    this.connection = device.device.commandSender;
    this.runOptions = new byte[2];

    reset();
  }

  public void reset() {
    restartCount = 0;
    flashState = null;
    waitCount = 0;
    updateState = MarkerUpdateState.IDLE;
    expectedOffset = 0;
    bytesSent = 0;
    lastReportedProgress = null;
    stateChangedAt = 0;
  }

  public void checkBootloaderState() {
    // With no flash state the step is skipped, except for index 0x7f, which is treated as flash
    // state 2. This also keeps the unboxing switch on flashState below from seeing null.
    if (flashState == null && device.index != 0x7f) return;

    if (flashState == null && device.index == 0x7f) flashState = 2;

    String logMsg = "checkNewBootloaderState() flashstate = " +
        flashState + ", bootmode = " + device.bootMode;
    Logger.log(3, "MelvofenMarkerUpdater", logMsg);

    switch (updateState) {
      case WRITE_NEXT_DATA_PACKET:
        Logger.log(3, "MelvofenMarkerUpdater", "checkNewBootloaderState() START_UPDATE");

        // Nothing is sent while waitCount is non-zero. Flash state 2 finishes the update, runs the
        // application and reports success; state 1 sends the next chunk; any other value counts as
        // an error.
        if (waitCount == 0) {
          switch (flashState) {
            case 2:
              updateState = MarkerUpdateState.IDLE;
              bytesSent = 0;
              setUpdateState(MarkerUpdateState.SWITCH_TO_FIRMWARE);
              runApplication();
              device.device.notifyListeners(DeviceEvent.MARKER_UPDATE_RESULT, device, true);
              break;
            case 1: {
              // A chunk goes out only when expectedOffset equals the address of the next unsent
              // byte. Once bytesSent reaches the image length, payloadLength is 0 and nothing more
              // is sent.
              if (expectedOffset == computeAddress(bytesSent)) {
                int bytesLeft = markerFirmware.length - bytesSent;
                int payloadLength = bytesLeft > 24 ? 24 : bytesLeft;
                if (payloadLength > 0) {
                  sendFlashNextUpdate(bytesSent);
                  bytesSent += payloadLength;
                  setUpdateState(MarkerUpdateState.WRITE_NEXT_DATA_PACKET);
                  reportProgress();
                }
              }
            }
            break;
            default:
              onUpdateCommandError();
              break;
          }
        }
        break;
      case START_UPDATE:
        Logger.log(3, "MelvofenMarkerUpdater", "checkNewBootloaderState() START_UPDATE");
        // START_UPDATE only waits for flash state 1 at the first address, then switches to data
        // writing. The first chunk goes out on a later call.
        if (flashState == 1 && waitCount == 0 && expectedOffset == computeAddress(bytesSent)) {
          setUpdateState(MarkerUpdateState.WRITE_NEXT_DATA_PACKET);
          reportProgress();
        }
        break;

      case SWITCH_TO_BOOTLOADER:
        Logger.log(3, "MelvofenMarkerUpdater", "checkNewBootloaderState() SWITCH_TO_BOOTLOADER");
        // Boolean.TRUE.equals treats a null boot mode as not in the bootloader. The counters are
        // cleared before the start frame, so a restarted attempt begins again at offset 0.
        if (Boolean.TRUE.equals(device.bootMode)) {
          expectedOffset = 0;
          bytesSent = 0;
          lastReportedProgress = null;
          setUpdateState(MarkerUpdateState.START_UPDATE);
          sendStartUpgrade();
        }
        break;
      case SWITCH_TO_FIRMWARE:
        Logger.log(3, "MelvofenMarkerUpdater", "checkNewBootloaderState() SWITCH_TO_FIRMWARE");
        // Finishes once the marker has index 0x7f or has left boot mode.
        if (device.index == 0x7f || !Boolean.TRUE.equals(device.bootMode)) {
          setUpdateState(MarkerUpdateState.IDLE);
        }
        break;
    }
  }

  public int computeAddress(int base) {
    // Gen4 markers use raw image offsets. Other generations place the image so it ends at 0xe000:
    // an 0x2000-byte image at offset 24 maps to 0xc018.
    return (this.device.status == DeviceGeneration.Gen4) ? base : 0xe000 - markerFirmware.length + base;
  }

  public void reportProgress() {
    int progress = bytesSent * 100 / markerFirmware.length;

    // lastReportedProgress starts null, so the first call always notifies, even at 0%; later calls
    // notify only on a change. For example, 48 of 480 bytes gives 10.
    if (lastReportedProgress == null || lastReportedProgress != progress) {
      lastReportedProgress = progress;
      device.device.notifyListeners(DeviceEvent.MARKER_UPDATE_PROGRESS, device, lastReportedProgress);
    }
  }

  public boolean sendFlashNextUpdate(int addr) {
    // marker index in the top byte, command code in the next byte, offset in the low bits
    int type = (device.index << 24) | 0xa30000 | addr;
    // The chunk is capped at 24 bytes, and the payload is the raw chunk with no header bytes.
    int packetSize = Math.min(markerFirmware.length - addr, 24);

    byte[] payload = new byte[packetSize];
    System.arraycopy(markerFirmware, addr, payload, 0, packetSize);
    String logMsg = "Sending: ICMD_APP_FLASH_Next_update : payload = " + HexFormatter.format(payload);
    Logger.log(3, "MelvofenMarkerUpdater", logMsg);
    int code = connection.enqueueFrame(0xa3, payload, 0x102, type);

    return (code >= 0);
  }

  public boolean sendRunAppWithOptions() {
    Logger.log(3, "MelvofenMarkerUpdater", "Sending: ICMD_APP_MARKER_RunAppWithOptions");
    int type = (device.index << 24) | 0xa50000;
    byte[] payload = new byte[3];
    // The three-byte payload is the two runOptions bytes followed by 2.
    System.arraycopy(runOptions, 0, payload, 0, 2);
    payload[2] = 2;
    int code = connection.enqueueFrame(0xa5, payload, 0x102, type);
    return (code >= 0);
  }

  public boolean sendRunApplication() {
    Logger.log(3, "MelvofenMarkerUpdater", "Sending: ICMD_APP_MARKER_Run_Application");
    int type = (device.index << 24) | 0xa40000;
    // runOptions is sent as the whole payload.
    int code = connection.enqueueFrame(0xa4, runOptions, 0x102, type);

    return (code >= 0);
  }

  public boolean sendStartUpgrade() {
    int type = (device.index << 24) | 0xa20000;
    byte[] payload = new byte[2];
    // The image length goes out as a 16-bit little-endian value.
    MelvofenPacketUtils.writeShortLE(markerFirmware.length, payload, 0);

    String logMsg = "Sending: ICMD_APP_MARKER_Start_Upgrade : markerFirmware.length = " + markerFirmware.length + ", payload = " + HexFormatter.format(payload);
    Logger.log(3, "MelvofenMarkerUpdater", logMsg);
    int code = connection.enqueueFrame(0xa2, payload, 0x102, type);

    return (code >= 0);
  }

  public boolean sendRunBootloader() {
    int type = (device.index << 24) | 0xa10000;
    Logger.log(3, "MelvofenMarkerUpdater", "Sending: ICMD_APP_MARKER_Run_Bootloader");
    // The bootloader command carries no payload.
    int code = connection.enqueueFrame(0xa1, null, 0x102, type);
    return (code >= 0);
  }

  public void setUpdateState(MarkerUpdateState newState) {
    Logger.log(3, "MelvofenMarkerUpdater", "setNewUpdateState updateState " + newState);
    this.updateState = newState;
    // stateChangedAt records when the state last changed.
    stateChangedAt = System.currentTimeMillis();
  }


  public boolean runApplication() {
    boolean result = false;
    // Gen3 and Gen4 (ordinal 1 and above) use the run-with-options command; Gen2 uses the plain
    // run command.
    if (device.status.ordinal() >= 1) {
      result = sendRunAppWithOptions();
    } else {
      result = sendRunApplication();
    }

    return result;
  }

  public void onUpdateCommandError() {
    // Pre-increment: errors one to three restart from SWITCH_TO_BOOTLOADER, and the fourth sets
    // IDLE and reports a false MARKER_UPDATE_RESULT. Only reset clears the count.
    if (++restartCount <= 3) setUpdateState(MarkerUpdateState.SWITCH_TO_BOOTLOADER);
    else {
      setUpdateState(MarkerUpdateState.IDLE);
      device.device.notifyListeners(DeviceEvent.MARKER_UPDATE_RESULT, device, false);
    }

    LogUtil.appendAndLog(new StringBuilder("updateCommandError()|restartCount = "), restartCount, 3, "MelvofenMarkerUpdater");
  }
}
