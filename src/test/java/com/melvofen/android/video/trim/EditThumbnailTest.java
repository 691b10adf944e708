/*
 * Checks that a thumbnail time picked on the edit screen of an uploaded project is posted to the
 * cloud on Done and also stored locally. The test starts a CloudServer and points the app's API
 * URL preference at it. It then creates an account and a video upload through the API client,
 * signs in, and marks a locally saved project with the returned remote id. Next it opens the
 * thumbnail screen, lays out its controls by hand, moves the card, saves, and reads the thumbnail
 * POST from the server's record. await() and surfaceUp() are shared with the trim tests.
 */
package com.melvofen.android.video.trim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.melvofen.android.R;
import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.video.ThumbnailControlsView;

import app.api.callback.CloudApi;
import app.api.callback.MelvofenCloudApiHelper;
import app.data.ProjectRepository;
import app.login.AccountHelper;
import app.login.AccountScreens;
import app.thumbnail.ThumbnailVideoFragment;
import app.ui.project.VideoPlayerActivity2;
import library.LibraryFragmentTest;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.cloud.CloudServer;

/** A thumbnail picked in the edit screen of an uploaded project is posted to the cloud (stand-in) on Done. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class EditThumbnailTest {
    private CloudServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    static void await(java.util.function.BooleanSupplier done) throws Exception {
        // Polls at most 1200 times with a 50 ms sleep, about 60 s in all, settling between sleeps.
        // The condition is checked before each sleep, so one that already holds costs no wait. The
        // final assertion fails the test if the condition never became true.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            LibraryFragmentTest.settle();
        }
        assertTrue("reached in time", done.getAsBoolean());
    }

    /** The window's compositor hands the view its surface. */
    static void surfaceUp(TextureView view) {
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        // The view is given a 640 by 360 size. The paused looper is then idled so work posted by
        // the listener runs.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 640, 360);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedThumbnailIsPostedOnDone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = CloudServer.start(app.getString(R.string.client_id), app.getString(R.string.client_secret_key));
        // commit() writes the preference synchronously, before the API client below is created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.api_url_key), server.baseUrl()).commit();
        String token = AccountScreens.account("edit@school.test", "secret1");
        CloudApi api = MelvofenCloudApiHelper.INSTANCE.createApi(app, token);
        // The upload call returns the new project's cloud id, which the thumbnail path below is
        // built from.
        long cloudId = api.createVideoUpload("dev", 4, "v.mp4", "s1", 10485760, "v.mp4", "Uploaded lesson", null, "mp4", "9.6.2",
                0, 0, false, null, null, null, null, null, null, null, null, null).execute().body().getSuccess().getProjectId();
        AccountHelper.INSTANCE.fetchProfile(token, null);
        // The test polls isLoggedIn rather than assuming the session is ready when fetchProfile
        // returns.
        await(AccountHelper.INSTANCE::isLoggedIn);

        ProjectDbEntity project = LibraryFragmentTest.saveProject("Uploaded lesson");
        // The remote id, remote user id and upload date mark the local project as uploaded by this
        // account. update() writes them back, because the edit screen loads the project by id.
        project.setRemoteId(String.valueOf(cloudId));
        project.setRemoteUserId(AccountHelper.INSTANCE.getSession().getRemoteId());
        project.setCloudUploadedDate(new java.util.Date());
        ProjectRepository.daoSession.getProjectDbEntityDao().update(project);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(project.getVideoDbEntity().getFullFileName()),
                new ShadowMediaPlayer.MediaInfo(60_000, 0));

        EditProjectActivity edit = Robolectric.buildActivity(EditProjectActivity.class,
                new android.content.Intent(app, EditProjectActivity.class)
                        .putExtra(VideoPlayerActivity2.Companion.getPROJECT_ID_EXTRA(), (long) project.getId())).setup().get();
        LibraryFragmentTest.settle();
        surfaceUp(edit.findViewById(R.id.video_surface));

        // the thumbnail screen: its player and the controls' preview player come up
        edit.findViewById(R.id.select_thumbnail_btn).performClick();
        LibraryFragmentTest.settle();
        ThumbnailVideoFragment thumbnail = (ThumbnailVideoFragment) edit.getSupportFragmentManager().findFragmentByTag(ThumbnailVideoFragment.TAG);
        assertNotNull("thumbnail screen shown", thumbnail);
        View root = thumbnail.requireView();
        surfaceUp(root.findViewById(R.id.video_surface));
        ThumbnailControlsView controls = root.findViewById(R.id.view_thumbnail_control);
        surfaceUp(controls.findViewById(R.id.view_video_frame));
        LibraryFragmentTest.settle();
        assertNotNull("preview player", controls.mediaPlayer);
        // The preview player is given the same 60 s duration the media shadow reports, then paused
        // before the card is moved.
        controls.setDuration(60_000);
        controls.mediaPlayer.pause();

        // drag the card to the middle of the strip
        controls.layout(0, 0, 1000, 200);
        controls.videoCard.layout(0, 0, 200, 200);
        long now = SystemClock.uptimeMillis();
        controls.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 500, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
        int picked = controls.getThumbnailTime();
        // The exact time depends on how the controls map the card's position onto 60 s, so only
        // the open range is required.
        assertTrue("a time inside the video: " + picked, picked > 0 && picked < 60_000);
        root.findViewById(R.id.save_thumbnail_video).performClick();
        LibraryFragmentTest.settle();

        edit.findViewById(R.id.done_btn_edit_project).performClick();
        await(() -> !server.posted("projects/" + cloudId + "/video/thumbnail").isEmpty());
        List<CloudServer.Recorded> posted = server.posted("projects/" + cloudId + "/video/thumbnail");
        assertEquals("POST", posted.get(0).method);
        // timeOffset is in seconds while getThumbnailTime is in milliseconds. A pick of 30 000 ms,
        // for example, must be posted as 30.0, within 0.001.
        assertEquals(picked / 1000.0, com.google.gson.JsonParser.parseString(posted.get(0).bodyText()).getAsJsonObject().get("timeOffset").getAsDouble(), 0.001);
        // The local row keeps the same time in milliseconds.
        assertEquals((long) picked, (long) ProjectRepository.daoSession.getProjectDbEntityDao().load(project.getId()).getThumbTime());
    }
}
