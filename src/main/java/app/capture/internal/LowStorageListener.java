/*
 * Storage callback that stops capture when storage runs low, then dispatches an ERROR event with
 * LOW_STORAGE_WHILE_CAPTURE and no data through the same CaptureManager.
 */
package app.capture.internal;

import app.capture.event.CaptureEvent;
import app.capture.status.ErrorCode;
import app.capture.status.EventType;
import app.storage.StorageMonitor;

import com.melvofen.android.capture.multitrack.CaptureManager;

public final class LowStorageListener implements StorageMonitor.StorageCallback {

    public final CaptureManager capture;

    public LowStorageListener(CaptureManager capture) {
        this.capture = capture;
    }

    @Override
    public final void onLowStorage() {
        CaptureManager capture = this.capture;
        // Capture is stopped before the error event is sent, so listeners get the error after the
        // stop has been requested.
        capture.stop();
        ErrorCode code = ErrorCode.LOW_STORAGE_WHILE_CAPTURE;
        capture.dispatchEvent(new CaptureEvent(EventType.ERROR, code, null));
    }
}
