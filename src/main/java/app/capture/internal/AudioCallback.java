/*
 * Receives captured audio buffers and the start, stop and release events from the mic capture.
 */
package app.capture.internal;

public interface AudioCallback {
    void onReleased();

    void onBuffer(short[] buf, int[] channels, int size, long ms);

    void onStartChanged(boolean value);

    void onStopEnd();

    void onStateChanged(boolean value);
}
