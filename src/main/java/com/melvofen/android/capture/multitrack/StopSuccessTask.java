package com.melvofen.android.capture.multitrack;

import com.melvofen.android.utils.Logger;

import app.capture.event.CaptureEvent;
import recording.RecordingStatus;
import app.capture.status.EventType;

/**
 * Runs after a successful stop. It does nothing when no completion listener is set.
 */
public class StopSuccessTask implements Runnable {
    public final MultitrackRecorderImpl owner;

    public StopSuccessTask(MultitrackRecorderImpl owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        MultitrackTypes.RunningState completionListener = this.owner.completionListener;
        if (completionListener != null) {
            // The listener must be a StopFailHandler, or this throws ClassCastException.
            StopFailHandler handler = (StopFailHandler) completionListener;
            Logger.log(3, "MELVOFEN!", "CM.stopAsync().onSuccess()");
            CaptureManager.onRecordingStopped(handler.manager);
            CaptureManager manager = handler.manager;
            // The false flag here, against true in MaxFileSizeTask, separates a requested stop
            // from the size-limit stop.
            manager.dispatchEvent(new CaptureEvent(EventType.STOPPED, null,
                    new RecordingStatus.Stopped(((MultitrackRecorderImpl) manager.recorder).output, false)));
            // A restart begins a new recording. Otherwise the pending result is completed with
            // null.
            if (handler.restart) {
                handler.manager.restartRecording();
            } else {
                handler.manager.resultHolder.setResult(null);
            }
        }
    }
}
