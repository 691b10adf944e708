/*
 * Opens the video player on a project saved through the Library test helpers, then checks
 * playback, the time and progress readouts, closing, playing again after a pause and resume, and
 * the speaker button's volume steps. Each test goes through open(), which registers the video's
 * duration with Robolectric's media player shadow and then builds the activity. open() also gives
 * the activity's TextureView a surface by hand. The main looper is paused, so posted work runs
 * only where a test idles it.
 */
package com.melvofen.android.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Looper;
import android.view.TextureView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melvofen.android.R;
import com.melvofen.android.db.greendao.ProjectDbEntity;

import app.ui.project.VideoPlayerActivity2;
import library.LibraryFragmentTest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The player opened on a stored project plays its video and shows its progress. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoPlayerActivityTest {

    /** Opens the player on a project whose video the media framework reports as this long, with the video surface up. */
    static VideoPlayerActivity open(ProjectDbEntity project, int durationMs) throws Exception {
        // MediaInfo takes the duration and a preparation delay, and a delay of 0 lets the shadow
        // player prepare at once. It is registered before the activity is built, so the info is
        // already there when the player sets this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(project.getVideoDbEntity().getFullFileName()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra(VideoPlayerActivity2.Companion.getPROJECT_ID_EXTRA(), (long) project.getId());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        LibraryFragmentTest.settle();
        // the window's compositor hands the view its surface
        TextureView surface = player.findViewById(R.id.video_surface);
        SurfaceTexture texture = new SurfaceTexture(0);
        surface.setSurfaceTexture(texture);
        // With no real window, the activity's own listener is called directly with a portrait 1080
        // by 1920 size. Idling the paused looper afterwards runs whatever that callback posted.
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    @Test
    public void playsProjectVideoWithProgress() throws Exception {
        ProjectDbEntity project = LibraryFragmentTest.saveProject("Played lesson");
        VideoPlayerActivity player = open(project, 90_000);
        assertNotNull("player made", player.getPlayer());
        assertTrue(player.getPlayer().isPlaying());
        // 90 000 ms is 90 s, which the time label shows in hours:minutes:seconds form as 1 minute
        // 30 seconds.
        assertEquals("00:01:30", ((TextView) player.findViewById(R.id.time)).getText().toString());
        // Idling for 2000 ms moves the shadow clock on. Requiring only 1500 ms of progress leaves
        // 500 ms of slack for the bar's last update lagging behind the player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        SeekBar bar = player.findViewById(R.id.mediacontroller_progress);
        // The bar's maximum is the video's duration in milliseconds.
        assertEquals(90_000, bar.getMax());
        assertTrue("progress moves: " + bar.getProgress(), bar.getProgress() >= 1500);

        player.findViewById(R.id.button_close).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void playbackStartsAgainAfterPauseAndResume() throws Exception {
        VideoPlayerActivity player = open(LibraryFragmentTest.saveProject("Paused lesson"), 90_000);
        // another screen covers it for a moment, the surface stays
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(player);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(player);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("player made again", player.getPlayer());
        assertTrue(player.getPlayer().isPlaying());
    }

    @Test
    public void speakerCyclesFromHighToMuteToLow() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The stream starts at its maximum, so the icon begins at the highest-level drawable.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        VideoPlayerActivity player = open(LibraryFragmentTest.saveProject("Loud lesson"), 10_000);
        android.widget.ImageView speaker = player.findViewById(R.id.button_speaker_volume);
        // getCreatedFromResId reports which drawable resource the ImageView's current drawable was
        // loaded from.
        assertEquals(R.drawable.ic_speaker_project_vol3, shadowOf(speaker.getDrawable()).getCreatedFromResId());

        speaker.performClick();
        // One click from the maximum mutes the stream outright.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_speaker_project_vol0, shadowOf(speaker.getDrawable()).getCreatedFromResId());

        // from mute the lowest step is set, and the icon shows the level asked for
        speaker.performClick();
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_speaker_project_vol1, shadowOf(speaker.getDrawable()).getCreatedFromResId());
    }
}
