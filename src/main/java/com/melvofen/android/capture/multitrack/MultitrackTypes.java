package com.melvofen.android.capture.multitrack;

/**
 * Listener types of MultiTrackRecorder: ControllerHandle hears recorder errors and the file size
 * limit, RunningState hears how a requested stop ended.
 */
public interface MultitrackTypes {
    public interface ControllerHandle {
        void onErrorListener(int what, int extra);

        void onMaxFileSize();
    }

    public interface RunningState {
        void onStop();

        void stopWithError();

        void onFail();
    }
}
