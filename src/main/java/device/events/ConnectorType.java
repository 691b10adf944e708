/*
 * Two kinds of connector: a power adapter or an audio jack.
 */
package device.events;

public enum ConnectorType {
    POWER_ADAPTER,
    AUDIO_JACK,
}
