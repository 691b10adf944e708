/*
 * Callback interface for setting a duration and a playing flag keyed by an int.
 */
package app.ui.project;

public interface PlaybackControl {
    void setDuration(int i);

    void setPlaying(int i, boolean z);

}
