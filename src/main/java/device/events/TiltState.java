/*
 * Four tilt states: top limit, bottom limit, paused and finished.
 */
package device.events;

public enum TiltState {
    LIMIT_TOP,
    LIMIT_BOTTOM,
    PAUSED,
    FINISHED,
}
