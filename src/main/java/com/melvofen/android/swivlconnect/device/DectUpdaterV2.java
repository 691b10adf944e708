/*
 * Sends DECT firmware updates in a framed layout. Every payload goes out as frame type 250 and
 * begins with a sub-command byte and a length byte, followed by the data. readHeader takes the
 * block count, CRC and size from the image header and sends the start command, entering
 * START_UPDATE only when the frame was queued. sendDataBlock then sends fixed-size blocks read
 * from after the header. firmware must be set before either call, and the constructor leaves the
 * updater in IDLE.
 */
package com.melvofen.android.swivlconnect.device;

import logging.HexFormatter;
import com.melvofen.android.utils.Logger;
import app.melvofen.packet.MelvofenPacketUtils;
import device.protocol.MelvofenCommandExecutor;

public final class DectUpdaterV2 {
   public final MelvofenDevice device;
   public MelvofenCommandExecutor connection;
   public byte[] firmware;
   public int firmwareCrc;
   public int firmwareSize;
   public int totalBlocks;
   public int errorCount;
   public final int retryLimit;
   public int blocksSent;
   public final int stepOne;
   public final int stepTwo;
   public final int stepThree;

   public final int blockSize;
   public int blockCount;
   public int lastResponse;
   public DectUpdateV2State state;
   public final String tag;
   public final int dataOffset;

   public final boolean isUpdating() {
      return this.state != DectUpdateV2State.IDLE;
   }

   public final void reset() {
      this.state = DectUpdateV2State.IDLE;
      this.blockCount = 0;
      this.totalBlocks = 0;
      this.errorCount = 0;
      this.lastResponse = 0;
      this.blocksSent = 0;
   }

   // Reads the update parameters from the firmware image header
   public final void readHeader() {
      // Header fields: block count as a little-endian short at byte 30, CRC at byte 32, size at
      // byte 36.
      this.totalBlocks = MelvofenPacketUtils.readShortLE(this.firmware, 30);
      this.firmwareCrc = MelvofenPacketUtils.readIntLE(this.firmware, 32);
      this.firmwareSize = MelvofenPacketUtils.readIntLE(this.firmware, 36);
      if (this.sendUpdateStart()) {
         this.setState(DectUpdateV2State.START_UPDATE);
      }

   }

   public final boolean sendDataBlock(int blockIndex) {
      // The block index sits in the low bits of the command id, under a fixed top byte.
      int commandId = 0xFA000000 | blockIndex;
      // Two-byte prefix: sub-command and payload length
      byte[] payload = new byte[this.blockSize + 2];
      payload[0] = -74;
      // With blockSize 132 the payload is 134 bytes, and the length byte holds 132: the data
      // length without the two-byte prefix.
      payload[1] = (byte)(payload.length - 2);
      byte[] source = this.firmware;
      // Block n is copied from n*blockSize+dataOffset; block 3 starts at byte 436.
      System.arraycopy(source, blockIndex * this.blockSize + this.dataOffset, payload, 2, this.blockSize);
      Logger.log(3, this.tag, "Sending: ICMD_APP_DECT_UPDATE_NEW_DATA : blockIndex = " + blockIndex + ", payload = " + HexFormatter.format(payload));
      MelvofenCommandExecutor sender = this.connection;
      if (sender.enqueueFrame(250, payload, 261, commandId) >= 0) {
         ++this.blocksSent;
         // lastResponse keeps the first four firmware bytes of this block, read after the prefix.
         this.lastResponse = MelvofenPacketUtils.readIntLE(payload, 2);
         return true;
      } else {
         return false;
      }
   }

   public final boolean sendUpdateStart() {
      byte[] payload = new byte[12];
      payload[0] = -75;
      int length = payload.length;
      boolean sent = false;
      // The length byte is 10. Block count follows in bytes 2-3, CRC in 4-7 and size in 8-11.
      payload[1] = (byte)(length - 2);
      MelvofenPacketUtils.writeShortLE(this.totalBlocks, payload, 2);
      MelvofenPacketUtils.writeIntLE(this.firmwareCrc, payload, 4);
      MelvofenPacketUtils.writeIntLE(this.firmwareSize, payload, 8);
      Logger.log(3, this.tag, "Sending: ICMD_APP_DECT_UPDATE_START : payload = " + HexFormatter.format(payload));
      MelvofenCommandExecutor sender = this.connection;
      int commandId = sender.enqueueFrame(250, payload, 261, 1073741824);
      if (commandId >= 0) {
         sent = true;
      }

      return sent;
   }

   public final void setState(DectUpdateV2State newState) {
      this.state = newState;
      Logger.log(3, this.tag, "setNewUpdateState: " + newState);
   }
   public DectUpdaterV2(MelvofenDevice melvofenDevice) {
		  super();

      this.device = melvofenDevice;
      this.stepOne = 1;
      this.stepTwo = 2;
      this.stepThree = 3;
      // blockSize and dataOffset fix the block layout that sendDataBlock reads from the image.
      this.blockSize = 132;
      this.tag = DectUpdaterV2.class.getSimpleName();
      this.dataOffset = 40;
      this.retryLimit = 5;
      // connection is taken from the device once, so the updater keeps using the executor the
      // device held at construction.
      this.connection = this.device.commandSender;
      this.reset();
   }

   public static enum DectUpdateV2State {
      IDLE,
      START_UPDATE,
      WRITE_NEXT_DATA_PACKET;
   }
}
