package com.melvofen.android.capture.multitrack;

import android.util.Log;

import com.melvofen.android.utils.Logger;
import app.capture.status.ErrorCode;

public class StopFailHandler
            implements MultitrackTypes.RunningState {

    private static final String TAG = "MELVOFEN!";

    public final CaptureManager captureManager;
    public final boolean release;

    public StopFailHandler(CaptureManager manager, boolean needRelease) {

        this.captureManager = manager;
        this.release = needRelease;
    }

    /**
     * Ends the pending stop and records RECORDER_ERROR. It then completes a pending release, or
     * otherwise reports the error to the listener with null.
     */
    @Override
    public void onFail() {

        Logger.log(Log.DEBUG, TAG, "CM.stopAsync().onFail()");
        CaptureManager.stopAsyncEnd(captureManager);
        CaptureManager.failWith(captureManager, ErrorCode.RECORDER_ERROR);
        if (release)
            captureManager.releaseAsyncEnd();
        else captureManager.listener.registerError(null);
    }
}
