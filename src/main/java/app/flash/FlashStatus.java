/*
 * Connection and tracking states; FlashPopup maps them by ordinal, so their order matters.
 */
package app.flash;

public enum FlashStatus {
    UNKNOWN,
    ROBOT_CONNECTED,
    ROBOT_DISCONNECTED,
    CONNECTING,
    CONFIGURING,
    COULD_NOT_CONNECT,
    MARKER_CONNECTED,
    MARKER_DISCONNECTED,
    TRACKING_ON,
    TRACKING_OFF
}
