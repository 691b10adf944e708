package com.melvofen.android.capture.multitrack;

/**
 * Failure counterpart of StopSuccessTask. It forwards to onFail only when a completion listener is
 * set.
 */
public class StopTask implements Runnable {
    public final MultitrackRecorderImpl owner;

    public StopTask(MultitrackRecorderImpl owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        MultitrackTypes.RunningState completionListener = this.owner.completionListener;
        if (completionListener != null) {
            ((StopFailHandler) completionListener).onFail();
        }
    }
}
