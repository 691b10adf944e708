/*
 * Receives the outcome of an asynchronous stop of the capture manager's multitrack recorder. Each
 * outcome first ends the stop through stopAsyncEnd. A failure then reports RECORDER_ERROR, and a
 * success dispatches a STOPPED event with the recorder's output path. When release is true, either
 * outcome finishes by calling releaseAsyncEnd.
 */
package com.melvofen.android.capture.multitrack;

import android.util.Log;

import com.melvofen.android.utils.Logger;
import app.capture.event.CaptureEvent;
import app.capture.status.ErrorCode;
import app.capture.status.EventType;
import recording.RecordingStatus;

public class StopFailHandler
            implements MultitrackTypes.RunningState {

    private static final String TAG = "MELVOFEN!";

    public final CaptureManager captureManager;
    /**
     * True when the stop belongs to a release, so each outcome also completes that release after
     * reporting.
     */
    public final boolean release;

    public StopFailHandler(CaptureManager manager, boolean needRelease) {

        this.captureManager = manager;
        this.release = needRelease;
    }

    @Override
    public void onFail() {

        Logger.log(Log.DEBUG, TAG, "CM.stopAsync().onFail()");
        CaptureManager.stopAsyncEnd(captureManager);
        CaptureManager.failWith(captureManager, ErrorCode.RECORDER_ERROR);
        if (release)
            captureManager.releaseAsyncEnd();
    }

    /**
     * The recording file is complete: ends the pending stop, reports STOPPED with the file
     * (false: a requested stop, not the size limit), then completes a pending release.
     */
    @Override
    public void onStop() {

        Logger.log(Log.DEBUG, TAG, "CM.stopAsync().onSuccess()");
        CaptureManager.stopAsyncEnd(captureManager);
        captureManager.dispatchEvent(new CaptureEvent(EventType.STOPPED, null,
                new RecordingStatus.Stopped(captureManager.multiTrackRecorder.outputPath, false)));
        if (release)
            captureManager.releaseAsyncEnd();
    }

    @Override
    public void stopWithError() {

        onFail();
    }
}
