package device.protocol;

import com.melvofen.android.swivlconnect.device.MelvofenDevice;

import java.util.LinkedList;

/**
 * State of the xport link framing: the receive state machine fed by MelvofenDevice.handleXportInput,
 * the 512-byte output buffer that MelvofenCommandExecutor.enqueueFrame appends frames to, and the
 * frames still waiting for an ack.
 */
public final class XportProtocol {
    public final MelvofenDevice device;
    // transmit side: sequence of the last frame sent and its toggle
    public int ackSequence;
    public int ackToggle;
    // receive side: last accepted frame and the flag that forces a toggle change after a resync
    public int rxSequence;
    public int rxToggle;
    public int rxToggleFlip;
    public long lastAckTime;
    public long lastTime;
    // frame being parsed
    public int state;
    public int frameSequence;
    public int frameToggle;
    public int checksum;
    public int command;
    public int wordsRemaining;
    public int wordBytes;
    public int word;
    public int payloadLength;
    public final byte[] payload = new byte[512];
    public final OutputBuffer output = new OutputBuffer();
    public final LinkedList<SentFrame> sentFrames = new LinkedList<>();

    public static final class OutputBuffer {
        public int length;
        public final byte[] data = new byte[512];
    }

    public static class SentFrame {
        public int sequence;
        public int requestId;
        public int context;
        public long sentTime;

        public SentFrame(int sequence, int requestId, int context, long sentTime) {
            this.sequence = sequence;
            this.requestId = requestId;
            this.context = context;
            this.sentTime = sentTime;
        }
    }

    public XportProtocol(MelvofenDevice device) {
        this.device = device;
        start();
    }

    // true once the deadline has passed or the system clock went backwards
    public final boolean isExpired(long deadline) {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis >= deadline) {
            return true;
        }
        // lastTime holds the latest time seen. A reading earlier than that is treated as expired.
        if (currentTimeMillis >= this.lastTime) {
            this.lastTime = currentTimeMillis;
            return false;
        }
        return true;
    }

    public void start() {
        this.ackSequence = 0;
        this.ackToggle = 0;
        this.rxSequence = 0;
        this.rxToggle = 0;
        this.rxToggleFlip = 0;
        this.lastAckTime = 0L;
        this.wordBytes = 0;
        this.wordsRemaining = 0;
        this.state = 0;
        this.payloadLength = 0;
        // fail every frame that is still waiting for an ack
        while (true) {
            if (this.sentFrames.isEmpty()) {
                return;
            }
            SentFrame frame = this.sentFrames.poll();
            int requestId = frame.requestId;
            // Frames with requestId 0 are dropped silently. All others are reported with result -4.
            if (requestId != 0) {
                this.device.commandSender.onCommandResult(-4, requestId, frame.context);
            }
        }
    }

    public final void resync() {
        // A nonzero rxToggleFlip sets the 0x20 (resend) flag in the ack queued next.
        this.rxToggleFlip = 1;
        this.state = 0;
        sendAck();
    }

    public final void sendAck() {
        // ack byte: 0x40 with the sequence in the low nibble, 0x10 for the toggle and 0x20 for resend
        int control = (this.rxSequence & 15) | 64;
        if (this.rxToggle != 0) {
            control |= 16;
        }
        if (this.rxToggleFlip != 0) {
            control |= 32;
        }
        this.lastAckTime = System.currentTimeMillis();
        OutputBuffer buffer = this.output;
        int length = buffer.length;
        // When the 512-byte buffer is full, the byte is dropped, though lastAckTime has already
        // been updated.
        if (buffer.length < buffer.data.length) {
            buffer.length = length + 1;
            buffer.data[length] = (byte) control;
        }
    }
}
