package playback;

import app.trim.TrimSelectionListener;

/**
 * Lets the position marker of the trim and thumbnail controls drive the player: pressing the
 * marker pauses playback, dragging it seeks to the marker's time.
 */
public final class PlaybackListener implements TrimSelectionListener {
    private final FadingMediaPlayer player;

    public PlaybackListener(FadingMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void onDismiss() {
        if (player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void onRangeChanged(int position, int unused, boolean fromUser) {
        player.onSeekRequest(position, fromUser);
    }
}
