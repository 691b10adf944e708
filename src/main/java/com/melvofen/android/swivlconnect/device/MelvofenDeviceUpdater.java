/*
 * Flashes new firmware into a device through its bootloader as a state machine. beginUpdate stores
 * the image, computes its CRC, enters SWITCH_TO_BOOTLOADER and asks the device to reboot unless it
 * already reports boot mode. checkBootloaderState then advances from the device's bootMode
 * together with flashState, bootStep and ackOffset. It restarts the flash session, streams chunks
 * one acknowledgement at a time, runs the new application and reports the result to the device's
 * listeners. Payload layouts and chunk size depend on the device generation.
 */
package com.melvofen.android.swivlconnect.device;

import device.events.DeviceEvent;
import logging.HexFormatter;
import com.melvofen.android.utils.Logger;
import app.melvofen.packet.MelvofenPacketUtils;
import device.protocol.MelvofenCommandExecutor;

public final class MelvofenDeviceUpdater {

  public final MelvofenCommandExecutor connection;
  public byte[] firmware;
  public int firmwareCrc;
  public int restartCount;
  public int bootStep;
  public BootloaderUpdateState state;
  public final MelvofenDevice device;
  public int firmwareOffset;
  public Integer flashState;
  public Integer lastProgress;
  public int ackOffset;
  public long stateChangedAt;

  public static enum BootloaderUpdateState {
    IDLE,
    SWITCH_TO_BOOTLOADER,
    START_UPDATE,
    WRITE_NEXT_DATA_PACKET,
    SWITCH_TO_FIRMWARE;
  }

  public final int chunkSize() {
  // Only G4 uses 92 bytes per chunk; every other generation uses 88.
  return this.device.generation == MelvofenGeneration.MELVOFEN_G4 ? 92 : 88;
  }

  public final void reportProgress() {
    // This is an integer percentage of bytes sent: with 920 bytes at offset 92 it gives 10.
    // Listeners are notified only when the whole-percent value changes, so chunks that stay within
    // the same percent send no event.
    int progressInPercent = this.firmwareOffset * 100 / this.firmware.length;
    Integer previousProgress = this.lastProgress;
    if (previousProgress == null || previousProgress.intValue() != progressInPercent) {
      this.lastProgress = progressInPercent;
      this.device.notifyListeners(DeviceEvent.BASE_UPDATE_PROGRESS, this.lastProgress, null);
    }
  }

  public final boolean sendFlashChunk(int offset) {
    int commandId = 0xAC000000 | offset;
    byte[] payload = null;

    if (device.generation.getValue() >= MelvofenGeneration.MELVOFEN_G4.getValue()) {
      // The chunk is the bytes left, capped at chunkSize(). A G4 image of 200 bytes at offset 184
      // sends 16 bytes in a 22-byte payload.
      int chunkSize = firmware.length - offset;
      if (chunkSize > chunkSize()) {
        chunkSize = chunkSize();
      }

      // G4-and-later layout: offset in bytes 0-3, chunk length in 4-5, data from byte 6.
      payload = new byte[6 + chunkSize];
      MelvofenPacketUtils.writeIntLE(offset, payload, 0);
      MelvofenPacketUtils.writeShortLE(chunkSize, payload, 4);
      System.arraycopy(firmware, offset, payload, 6, chunkSize);
    } else {
      int chunkSize = firmware.length - offset;
      if (chunkSize > chunkSize()) {
        chunkSize = chunkSize();
      }

      // Older generations prefix each chunk with the firmware version
      payload = new byte[10 + chunkSize];
      // Older layout: version in bytes 0-3, offset in 4-7, length in 8-9, data from byte 10.
      System.arraycopy(firmware, versionOffsetFor(device.generation), payload, 0, 4);
      MelvofenPacketUtils.writeIntLE(offset, payload, 4);
      MelvofenPacketUtils.writeShortLE(chunkSize, payload, 8);
      System.arraycopy(firmware, offset, payload, 10, chunkSize);
    }

    Logger.log(3, "MelvofenDeviceUpdater", "Sending: ICMD_APP_FLASH_Next_update : address = " + offset + ", payload = " + HexFormatter.format(payload));
    // The command id keeps the chunk offset in its low bits, below the fixed top byte.
    commandId = connection.enqueueFrame(0xAC, payload, 0x0101, commandId);
    return commandId >= 0;
}

  public final boolean restartUpdate() {
    // G4 and later send only the version and the image length. Older generations add the CRC in
    // bytes 8-11; a 1000-byte G3 image puts 1000 in bytes 4-7.
    byte[] payload = new byte[device.generation.getValue() >= MelvofenGeneration.MELVOFEN_G4.getValue() ? 8 : 12];
    System.arraycopy(firmware, versionOffsetFor(device.generation), payload, 0, 4);
    MelvofenPacketUtils.writeIntLE(firmware.length, payload, 4);
    if (device.generation.getValue() < MelvofenGeneration.MELVOFEN_G4.getValue()) {
      MelvofenPacketUtils.writeIntLE(firmwareCrc, payload, 8);
    }

    Logger.log(3, "MelvofenDeviceUpdater", "Sending: ICMD_APP_FLASH_Restart_update : deviceFirmware.length = " + firmware.length + ", payload = " + HexFormatter.format(payload));
    int commandId = connection.enqueueFrame(0xAB, payload, 0x0101, 0xAB000000);
    return commandId >= 0;
}

public final boolean runApplication() {
  byte[] payload = new byte[4];
  Logger.log(3, "MelvofenDeviceUpdater", "Sending: ICMD_APP_RUN_Application");
  // Sends the same four version bytes that the flash and restart commands carry.
  System.arraycopy(firmware, versionOffsetFor(device.generation), payload, 0, 4);
  int commandId = connection.enqueueFrame(0xAE, payload, 0x0101, 0xAE000000);
  return commandId >= 0;
}

/**
 * Gives the position of the four version bytes in the image: 0x1fc for G2, 0x204 for G3 and G4.
 * Any other generation, including the unknown one, throws. That also stops any flash, restart or
 * run command for such a device.
 */
public static int versionOffsetFor(MelvofenGeneration generation) {
  switch (generation) {
      case MELVOFEN_G2:
          return 0x1fc;
      case MELVOFEN_G3:
      case MELVOFEN_G4:
          return 0x204;
      default:
          throw new IllegalArgumentException("There is undefined offset to find firmware version inside firmware for this melvofen generation = " + generation);
  }
}

  public void beginUpdate(byte[] newFirmware) {
    reset();
    this.firmware = newFirmware;
    // The register starts at all ones. Each little-endian word is XORed in and then shifted 32
    // times, most significant bit first, and the result is stored as is. A null image leaves
    // firmwareCrc untouched.
    int fcrc = 0xFFFFFFFF;
    if (newFirmware != null) {
      // CRC-32 over the firmware image, processed one 32-bit word at a time
      int i = 0;
      while (i < newFirmware.length) {
        fcrc ^= MelvofenPacketUtils.readIntLE(newFirmware, i);
        int bit = 0;
        while (bit < 32) {
          int flag = fcrc & 0x80000000;
          fcrc <<= 1;
          if (flag != 0) {
            fcrc ^= 0x04C11DB7;
          }
          bit++;
        }
        i += 4;
      }
      firmwareCrc = fcrc;
    }
    setState(BootloaderUpdateState.SWITCH_TO_BOOTLOADER);
    // If the device already reports boot mode, no reboot is sent, and the flash can start on the
    // next checkBootloaderState call once a flash state is known.
    if (!Boolean.TRUE.equals(device.bootMode)) {
      rebootToBootloader();
    }
  }

  public final boolean rebootToBootloader() {
  Logger.log(3, "MelvofenDeviceUpdater", "Sending: ICMD_REBOOT_TO_BOOTLOADER");
  // G4 and later pass a one-byte option; older generations send the command with no payload.
  byte[] bootOption = (device.generation.getValue() >= MelvofenGeneration.MELVOFEN_G4.getValue()) ? new byte[]{(byte)4} : null;
  int commandId = connection.enqueueFrame(0xB4, bootOption, 0x0101, 0xB4000000);
  return commandId >= 0;
}

  public final void setState(BootloaderUpdateState u) {
      state = u;
      // stateChangedAt records when each state was entered, in wall-clock milliseconds.
      stateChangedAt = System.currentTimeMillis();
      Logger.log(3, "MelvofenDeviceUpdater", "setNewUpdateState: " + state);
  }

  public final void handleCommandError() {
      // The first three errors go back to SWITCH_TO_BOOTLOADER, which restarts the flash from
      // offset 0 once boot mode is seen. The fourth error ends in IDLE with a failure result.
      if (++restartCount <= 3) {
          setState(BootloaderUpdateState.SWITCH_TO_BOOTLOADER);
      } else {
          setState(BootloaderUpdateState.IDLE);
          device.notifyListeners(DeviceEvent.BASE_UPDATE_RESULT, false, null);
      }
      Logger.log(3,"MelvofenDeviceUpdater", "updateCommandError()|restartCount = " + restartCount);
  }

  public final void checkBootloaderState() {
    // Nothing advances until a flash state has been reported; reset sets it back to null.
    if (flashState == null) {
      return;
    }

    Logger.log(3, "MelvofenDeviceUpdater", "checkNewBootloaderState() flashstate = " + flashState + ", bootmode = " + device.bootMode);
    switch (state) {
      case SWITCH_TO_BOOTLOADER:
        Logger.log(3, "MelvofenDeviceUpdater", "checkNewBootloaderState() SWITCH_TO_BOOTLOADER");
        // Starting a session zeroes the offsets and progress, so a retry resends the whole image.
        if (device.bootMode == Boolean.TRUE && firmware != null) {
          ackOffset = 0;
          firmwareOffset = 0;
          lastProgress = null;
          setState(BootloaderUpdateState.START_UPDATE);
          restartUpdate();
        }
        break;
      case START_UPDATE:
        Logger.log(3, "MelvofenDeviceUpdater", "checkNewBootloaderState() START_UPDATE");
        // Chunk writing starts only once flash state is 2 and boot step is 1. The first progress
        // report is then 0%, because lastProgress was cleared.
        if (flashState == 2 && bootStep == 1) {
          setState(BootloaderUpdateState.WRITE_NEXT_DATA_PACKET);
          reportProgress();
        }
        break;
      case WRITE_NEXT_DATA_PACKET:
        Logger.log(3, "MelvofenDeviceUpdater", "checkNewBootloaderState() WRITE_NEXT_DATA_PACKET");
        // While boot step is not 1, this state waits without acting.
        if (bootStep == 1) {
          switch (flashState) {
            case 2:
              // Send the next chunk only once the previous one was acknowledged
              if (ackOffset == firmwareOffset) {
                // firmwareOffset moves ahead by the chunk size as soon as a chunk is queued, so
                // the next chunk waits for ackOffset to reach the new offset. When nothing is
                // left, the size is 0 and the state holds until the flash state changes.
                int chunkSize = firmware.length - firmwareOffset;
                if (chunkSize > chunkSize()) {
                  chunkSize = chunkSize();
                }
                if (chunkSize > 0) {
                  sendFlashChunk(firmwareOffset);
                  firmwareOffset += chunkSize;
                  setState(BootloaderUpdateState.WRITE_NEXT_DATA_PACKET);
                  reportProgress();
                }
              }
            break;
            case 3:
              // Flash state 3 ends the session: the device is told to run the new application and
              // listeners get a success result. SWITCH_TO_FIRMWARE then waits for bootMode to
              // become false before returning to IDLE.
              state = BootloaderUpdateState.IDLE;
              firmwareOffset = 0;
              setState(BootloaderUpdateState.SWITCH_TO_FIRMWARE);
              runApplication();
              device.notifyListeners(DeviceEvent.BASE_UPDATE_RESULT, true, null);
              break;
            default:
              // Any flash state other than 2 or 3 counts as a command error.
              handleCommandError();
              break;
            }
          }
          break;
      case SWITCH_TO_FIRMWARE:
        Logger.log(3, "MelvofenDeviceUpdater", "checkNewBootloaderState() SWITCH_TO_FIRMWARE");
        if (device.bootMode == Boolean.FALSE) {
          setState(BootloaderUpdateState.IDLE);
        }
        break;
      default:
        break;
    }
  }

  public void reset() {
    // firmware, firmwareCrc and ackOffset are left as they are; beginUpdate and the bootloader
    // switch set those.
    state = BootloaderUpdateState.IDLE;
    restartCount = 0;
    bootStep = 0;
    firmwareOffset = 0;
    lastProgress = null;
    stateChangedAt = 0;
    flashState = null;
  }

  public MelvofenDeviceUpdater(MelvofenDevice melvofenDevice) {
    device = melvofenDevice;
    connection = melvofenDevice.commandSender;
    reset();
  }
}
