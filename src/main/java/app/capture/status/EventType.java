package app.capture.status;

/**
 * Capture event types. Subscribers are kept per ordinal and CaptureBaseActivity treats ordinal 14
 * (ERROR) as the storage status event, so ERROR must stay at position 14.
 */
public enum EventType {
    INITIALIZING,
    INITIALIZED,
    STARTING,
    STARTED,
    STOPPING,
    STOPPED,
    REC_STOPPED,
    PAUSING,
    PAUSED,
    RESUMING,
    RESUMED,
    SWITCHING,
    SWITCHED,
    RESOLUTION_CHANGED,
    ERROR,
    RELEASING,
    RELEASED,
    PROTECTED,
    ALREADY_STARTED,
    ALREADY_STOPPED,
    LOW_BATTERY,
    LOW_BATTERY_STOP
}
