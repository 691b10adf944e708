package device.protocol;

/**
 * An acked, refused (-1) or timed-out (-2) frame, collected while sentFrames is walked and reported
 * to the command executor afterwards.
 */
public class DeliveredFrame {
    public final XportProtocol protocol;
    public final int sequence;
    public final int requestId;
    public final int context;

    public DeliveredFrame(XportProtocol protocol, int sequence, int requestId, int context) {
        this.protocol = protocol;
        this.sequence = sequence;
        this.requestId = requestId;
        this.context = context;
    }
}
