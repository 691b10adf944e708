package app.capture.event;

import app.capture.status.ErrorCode;
import app.capture.status.EventType;

/**
 * One capture event: its type, an optional error code and optional extra data (for example the
 * start time for STARTED or the stop details for STOPPED).
 */
public final class CaptureEvent {
    public final EventType type;
    public final ErrorCode payload;
    public final Object data;

    public CaptureEvent(EventType type, ErrorCode payload, Object data) {
        this.type = type;
        this.payload = payload;
        this.data = data;
    }

    @Override
    public String toString() {
        return "CaptureEvent(" + type + ", " + payload + ", " + data + ")";
    }
}
