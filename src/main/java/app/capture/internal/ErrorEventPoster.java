/*
 * Wraps an event type, error code and optional data in a CaptureEvent and dispatches it through
 * the given CaptureManager.
 */
package app.capture.internal;

import app.capture.event.CaptureEvent;
import app.capture.status.ErrorCode;
import app.capture.status.EventType;

import com.melvofen.android.capture.multitrack.CaptureManager;

public final class ErrorEventPoster {

    public static void postError(EventType type, ErrorCode code, Object data,
            CaptureManager capture) {
        capture.dispatchEvent(new CaptureEvent(type, code, data));
    }
}
