package com.melvofen.android.capture.multitrack;

/**
 * The USB capture an AudioFillTask drains.
 */
public class CaptureOwner {
    public final UsbAudioCapture capture;

    public CaptureOwner(UsbAudioCapture capture) {
        this.capture = capture;
    }
}
