/*
 * Forwards every progress change, including programmatic ones, to FadingMediaPlayer.onSeekRequest
 * together with its fromUser flag. The player then tells drags from updates. Touch start and stop
 * do nothing.
 */
package playback;

import android.widget.SeekBar;

/**
 * Seeks the player when the user drags the progress bar.
 */
public final class FadingSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final FadingMediaPlayer player;

    public FadingSeekBarListener(FadingMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        player.onSeekRequest(progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
