/*
 * Two mute event kinds: individual mute events or a summary of them.
 */
package device.events;

public enum MuteEventType {
    MUTE_EVENTS,
    MUTE_EVENTS_SUMMARY
}
