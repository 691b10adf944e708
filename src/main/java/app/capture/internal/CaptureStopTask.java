/*
 * Runs one of two CaptureManager operations chosen by kind. Kind 0 stops the multi-track recorder,
 * passing a StopFailHandler built with the flag; any other kind starts capturing with the flag and
 * reports a thrown CaptureException's error code through reportError.
 */
package app.capture.internal;

import android.util.Log;

import app.capture.exception.CaptureException;

import com.melvofen.android.capture.multitrack.CaptureManager;
import com.melvofen.android.capture.multitrack.StopFailHandler;
import com.melvofen.android.utils.Logger;

public final class CaptureStopTask implements Runnable {

    public final int kind;
    public final CaptureManager capture;
    public final boolean flag;

    public CaptureStopTask(CaptureManager capture, boolean flag, int kind) {
        this.kind = kind;
        this.capture = capture;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                CaptureManager capture = this.capture;
                boolean finalizeSynchronously = this.flag;

                capture.multiTrackRecorder.stop(
                        new StopFailHandler(capture, finalizeSynchronously));
                return;
            }
            default: {
                CaptureManager capture = this.capture;
                boolean resetReadiness = this.flag;

                try {
                    capture.startCapturing(resetReadiness);
                } catch (CaptureException e) {
                    // The failure becomes a reported error code instead of an exception leaving
                    // run().
                    capture.reportError(e.errorCode);
                }
            }
        }
    }
}
