package app.capture.model;

import app.capture.status.EventType;

import java.util.Arrays;
import java.util.List;

/**
 * Commands of CaptureManager.EventQueue. The queue switches on the ordinal (0 init, 1 switch,
 * 2 start, 3 stop, 4 release, 5 pause, 6 resume), so the order must not change. A queued command
 * is finished when one of its completion events is dispatched.
 */
public enum CaptureControlAction {
    INIT(EventType.INITIALIZED, EventType.ERROR),
    SWITCH(EventType.SWITCHED, EventType.ERROR),
    START(EventType.STARTED, EventType.ERROR, EventType.PROTECTED, EventType.ALREADY_STARTED),
    STOP(EventType.STOPPED, EventType.ERROR, EventType.PROTECTED, EventType.ALREADY_STOPPED),
    RELEASE(EventType.RELEASED),
    PAUSE(EventType.PAUSED),
    RESUME(EventType.RESUMED);

    public final List<EventType> completionEvents;

    CaptureControlAction(EventType... completionEvents) {
        this.completionEvents = Arrays.asList(completionEvents);
    }
}
