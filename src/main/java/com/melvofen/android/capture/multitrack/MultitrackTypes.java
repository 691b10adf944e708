package com.melvofen.android.capture.multitrack;

/**
 * Marker interfaces with no members. Users cast them to concrete types where needed.
 */
public interface MultitrackTypes {
    public interface ControllerHandle {
    }

    public interface RunningState {
    }
}
