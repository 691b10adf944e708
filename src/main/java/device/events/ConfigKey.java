/*
 * Ten configuration settings covering IR tracking, tilt, audio mode and USB connectors.
 */
package device.events;

public enum ConfigKey {
    IR_TRACKING,
    IR_FREQUENCY,
    AUTO_TILT,
    AUDIO_CONNECTOR_TYPE,
    BASE_USB_DEVICE_MODE_ACTIVE,
    BASE_USB_DEVICE_MODE_CONNECTED,
    MICRO_USB_CONNECTOR,
    AUDIO_MODE,
    TILT_CONFIG_BASE,
    TILT_CONFIG_MARKER,
}
