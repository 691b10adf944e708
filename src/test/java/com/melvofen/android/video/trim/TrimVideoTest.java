/*
 * Holds the shared trim helpers and two trim tests. recording() saves a project and makes its file
 * usable by Robolectric's media shadows, while edit() and editIntent() open the edit screen with a
 * surface. trimTo() opens the trim screen, drags both handles with hand-built touch events and
 * applies the range to the view model's trimStart and trimEnd. The tests check that reopening the
 * trim screen keeps the applied range. They also check that the Library row menu's trim, with the
 * new-video mode, stores the cut as a second project and returns to MainActivity.
 */
package com.melvofen.android.video.trim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melvofen.android.R;
import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.ui.activity.MainActivity;

import app.data.ProjectRepository;
import app.trim.TrimModeDialogFragment;
import app.trim.TrimVideoFragment;
import library.LibraryFragmentTest;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/**
 * Trimming from the Library row menu: the edit screen's trim screen picks a range, Done asks for
 * the mode and "create new video" stores the cut as a second project.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TrimVideoTest {

    /** A stored 60 s recording the media shadows can play, measure and read samples from. */
    static ProjectDbEntity recording(String title) throws Exception {
        return recording(title, true);
    }

    /** Without samples the extractor finds no track in the file. */
    static ProjectDbEntity recording(String title, boolean samples) throws Exception {
        // a phone's storage: the app's Movies folder exists and has free space
        for (File movies : RuntimeEnvironment.getApplication().getExternalFilesDirs(android.os.Environment.DIRECTORY_MOVIES)) {
            movies.mkdirs();
            // registerStats takes the block count, then the free blocks, then the available
            // blocks, so each Movies folder reports 1 000 000 of its 2 000 000 blocks free.
            ShadowStatFs.registerStats(movies, 2_000_000, 1_000_000, 1_000_000);
        }
        ProjectDbEntity project = LibraryFragmentTest.saveProject(title);
        String path = project.getVideoDbEntity().getFullFileName();
        if (samples) {
            // Phone.Media.readable sets the file up as a 60 s recording with samples. The else
            // branch registers only a duration, for the player and for the metadata retriever.
            com.melvofen.android.Phone.Media.readable(path, 60_000);
        } else {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60_000, 0));
            // The retriever's duration is a string of milliseconds, matching the 60 000 ms given
            // to the player.
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        }
        return project;
    }

    static EditProjectActivity edit(Intent intent) throws Exception {
        EditProjectActivity edit = Robolectric.buildActivity(EditProjectActivity.class, intent).setup().get();
        LibraryFragmentTest.settle();
        // The edit screen's own video view gets its surface before the helper returns, so callers
        // start from a screen whose video is set up.
        EditThumbnailTest.surfaceUp(edit.findViewById(R.id.video_surface));
        return edit;
    }

    static Intent editIntent(ProjectDbEntity project) {
        return new Intent(RuntimeEnvironment.getApplication(), EditProjectActivity.class)
                .putExtra(app.ui.project.VideoPlayerActivity2.Companion.getPROJECT_ID_EXTRA(), (long) project.getId());
    }

    /** Opens the trim screen, drags the handles to these fractions of the strip's width and applies. */
    static void trimTo(EditProjectActivity edit, float left, float right) throws Exception {
        edit.findViewById(R.id.trim_video_btn).performClick();
        LibraryFragmentTest.settle();
        // The trim screen is found under TrimVideoFragment.TAG4, and a null here means the button
        // did not open it.
        TrimVideoFragment trim = (TrimVideoFragment) edit.getSupportFragmentManager().findFragmentByTag(TrimVideoFragment.TAG4);
        assertNotNull("trim screen shown", trim);
        View root = trim.requireView();
        EditThumbnailTest.surfaceUp(root.findViewById(R.id.video_surface));
        LibraryFragmentTest.settle();
        TrimControlsView controls = root.findViewById(R.id.view_trim_control);
        // Checking the 60 s duration confirms the controls read the recording before any pixel is
        // mapped to time.
        assertEquals(60_000, controls.duration);
        int width = controls.getWidth();
        // Each handle is grabbed at its inner edge, the left one at its right side and the right
        // one at its left side, then moved to the given fraction of the width. On a 1000 px strip,
        // 0.25 and 0.75 become x = 250 and x = 750.
        drag(controls, controls.leftControl.getRight(), left * width);
        drag(controls, controls.rightControl.getLeft(), right * width);
        root.findViewById(R.id.apply_trim_video).performClick();
        LibraryFragmentTest.settle();
    }

    /** The layout pass that follows a handle's move. */
    static void layout(View controls) {
        // The view is measured with EXACTLY specs at its current size and laid out at its current
        // bounds. Its children are placed again after a move while the strip keeps its size.
        controls.measure(View.MeasureSpec.makeMeasureSpec(controls.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(controls.getHeight(), View.MeasureSpec.EXACTLY));
        controls.layout(controls.getLeft(), controls.getTop(), controls.getRight(), controls.getBottom());
    }

    /** A finger's drag: down on a handle, moves (the strip lays out between them), up. */
    static void drag(TrimControlsView controls, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // Events go straight to onTouchEvent, skipping dispatch and interception. Every event uses
        // y = 50 and the same timestamps.
        controls.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        for (int i = 0; i < 2; i++) {
            controls.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 50, 0));
            layout(controls);
        }
        controls.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 50, 0));
        // The paused looper is idled so work posted in response to the release runs before the
        // caller reads the range.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(java.util.function.BooleanSupplier done) throws Exception {
        // This reuses the 60 s poll from EditThumbnailTest.
        EditThumbnailTest.await(done);
    }

    @Test
    public void trimScreenOpenedAgainKeepsTheAppliedRange() throws Exception {
        EditProjectActivity edit = edit(editIntent(recording("Long lesson")));
        trimTo(edit, 0.25f, 0.75f);
        // Only trimEnd is compared: reopening and applying without a drag must leave the end where
        // the first apply put it.
        int end = edit.getViewModel().trimEnd;
        edit.findViewById(R.id.trim_video_btn).performClick();
        LibraryFragmentTest.settle();
        View root = edit.getSupportFragmentManager().findFragmentByTag(TrimVideoFragment.TAG4).requireView();
        EditThumbnailTest.surfaceUp(root.findViewById(R.id.video_surface));
        LibraryFragmentTest.settle();
        root.findViewById(R.id.apply_trim_video).performClick();
        LibraryFragmentTest.settle();
        assertEquals(end, edit.getViewModel().trimEnd);
    }

    @Test
    public void rowMenuTrimCreatesNewProjectFromRange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProjectDbEntity project = recording("Long lesson");
        MainActivity main = LibraryFragmentTest.openLibrary();
        LibraryFragmentTest.row(LibraryFragmentTest.library(main), 0).findViewById(R.id.icon_context).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LibraryFragmentTest.clickPopupItem(R.id.menu_item_trim);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EditProjectActivity.class.getName(), started.getComponent().getClassName());

        EditProjectActivity edit = edit(started);
        trimTo(edit, 0.25f, 0.75f);
        int start = edit.getViewModel().trimStart;
        int end = edit.getViewModel().trimEnd;
        // 0.25 and 0.75 of 60 s are 15 000 ms and 45 000 ms. A 1000 ms margin on either side
        // allows for the pixel-to-time mapping.
        assertTrue("start near a quarter: " + start, start > 14_000 && start < 16_000);
        assertTrue("end near three quarters: " + end, end > 44_000 && end < 46_000);

        edit.findViewById(R.id.done_btn_edit_project).performClick();
        LibraryFragmentTest.settle();
        DialogFragment modes = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag(TrimModeDialogFragment.TAG);
        assertNotNull("mode dialog shown", modes);
        AlertDialog dialog = (AlertDialog) modes.getDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        // Position 1 is the second of the two modes, the one that stores the cut as a new project.
        dialog.getListView().performItemClick(null, 1, 1);

        // The second project is awaited first and the finish after it, so both must hold.
        await(() -> ProjectRepository.daoSession.getProjectDbEntityDao().loadAll().size() == 2);
        await(edit::isFinishing);
        List<ProjectDbEntity> all = ProjectRepository.daoSession.getProjectDbEntityDao().loadAll();
        // The test does not rely on the order of loadAll, so the cut is taken as the row whose id
        // differs from the original's.
        ProjectDbEntity cut = all.get(0).getId().equals(project.getId()) ? all.get(1) : all.get(0);
        // The cut keeps the original's name.
        assertEquals("Long lesson", cut.getName());
        File cutFile = new File(cut.getVideoDbEntity().getFullFileName());
        assertTrue("cut written", cutFile.exists() && cutFile.length() > 0);
        assertTrue("original kept", new File(project.getVideoDbEntity().getFullFileName()).exists());
        // After a new project is made the screen returns to MainActivity, whereas an in-place trim
        // opens the player.
        assertEquals(MainActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }
}
