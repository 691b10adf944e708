/*
 * The two capture modes that CaptureSettings.mode can hold.
 */
package app.state;

public enum CaptureType {
    HOME,
    CAPTURE;
}
