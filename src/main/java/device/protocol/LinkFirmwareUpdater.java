/*
 * Keeps the state of a firmware transfer over the link and builds its outgoing control bytes. The
 * constructor runs reset, which zeroes the transfer counters and drains pendingCommands, reporting
 * each queued command with a non-zero value to the device's commandSender as failed with code -4.
 * beginTransfer sets commandResult to 1, clears the address and appends one control byte to
 * commandBuffer through queueControlByte. checkDeadline compares the wall clock with a deadline
 * and keeps the latest reading in lastTimeout.
 */
package device.protocol;

import com.melvofen.android.swivlconnect.device.MelvofenDevice;

import java.util.LinkedList;

public final class LinkFirmwareUpdater {
    public long lastSendTime;
    public int address;
    public int commandCount;
    public int commandResult;
    public int flashState;
    public int lastCommand;
    public long lastTimeout;
    public int offset;
    public int pollCount;
    public final MelvofenDevice device;
    public int retries;
    public int waitTicks;
    public int receiveLength;
    public int receiveIndex;
    public final byte[] buffer = new byte[512];
    public final CommandBuffer commandBuffer = new CommandBuffer();
    public final LinkedList<PendingCommand> pendingCommands = new LinkedList<>();
    public int packetSize = 0;
    public int firmware = 0;
    public int step = 0;

    public final class CommandBuffer {
        public int length;
        public final byte[] data = new byte[512];

        public CommandBuffer() {
        }
    }

    public class PendingCommand {
        public int type;
        public int value;
        public int arg;
        public long timestamp;

        public PendingCommand(int type, int value, int arg, long timestamp) {
            this.type = type;
            this.value = value;
            this.arg = arg;
            this.timestamp = timestamp;
        }
    }

    public LinkFirmwareUpdater(MelvofenDevice melvofenDevice) {
        this.device = melvofenDevice;
        reset();
    }

    // true once the deadline has passed or the system clock went backwards
    public final boolean checkDeadline(long deadline) {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis >= deadline) {
            return true;
        }
        // lastTimeout only moves forward here and reset never clears it. A reading earlier than
        // the latest one seen counts as expired, so a clock that is stepped back cannot stretch
        // the wait.
        if (currentTimeMillis >= this.lastTimeout) {
            this.lastTimeout = currentTimeMillis;
            return false;
        }
        return true;
    }

    public void reset() {
        this.packetSize = 0;
        this.firmware = 0;
        this.step = 0;
        this.flashState = 0;
        this.commandResult = 0;
        this.lastSendTime = 0L;
        this.offset = 0;
        this.retries = 0;
        this.address = 0;
        this.commandCount = 0;
        // fail every command that is still waiting for an answer
        while (true) {
            if (this.pendingCommands.isEmpty()) {
                return;
            }
            PendingCommand pendingCommand = this.pendingCommands.poll();
            int value = pendingCommand.value;
            // A command whose value is 0 is dropped without a callback. The loop polls until the
            // queue is empty, so one reset can fire several failure callbacks.
            if (value != 0) {
                this.device.commandSender.onCommandResult(-4, value, pendingCommand.arg);
            }
        }
    }

    public final void beginTransfer() {
        this.commandResult = 1;
        this.address = 0;
        queueControlByte();
    }

    public final void queueControlByte() {
        int currentStep = this.step;
        // control byte: 0x40 with the step in the low nibble, 0x10 and 0x20 as state flags
        int control = (currentStep & 15) | 64;
        // Example: step 3 with a non-zero flashState and commandResult 1 gives 3 | 64 | 16 | 32 =
        // 115 (0x73). Only the low four bits of step are kept, so step 19 encodes the same as step
        // 3.
        int currentFlashState = this.flashState;
        if (currentFlashState != 0) {
            control |= 16;
        }
        if (this.commandResult != 0) {
            control |= 32;
        }
        this.lastSendTime = System.currentTimeMillis();
        CommandBuffer commandBuffer = this.commandBuffer;
        byte controlByte = (byte) control;
        int length = commandBuffer.length;
        // When all 512 bytes are used the control byte is not stored and nothing is reported,
        // although lastSendTime has already been updated.
        if (commandBuffer.length < commandBuffer.data.length) {
            byte[] data = commandBuffer.data;
            commandBuffer.length = length + 1;
            data[length] = controlByte;
        }
    }
}
