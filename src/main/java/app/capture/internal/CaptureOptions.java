package app.capture.internal;

/**
 * Options for a CaptureCamera2; the camera keeps none of them.
 */
public class CaptureOptions {
}
