/*
 * Exercises the edit screen's trim rules with the helpers from TrimVideoTest. A range under the
 * minimum is refused with a toast, and an imported project is offered only the in-place trim. An
 * offline Done asks a question instead of offering modes, and that question survives a stop and
 * restore. A failed cut shows an error and leaves the original file as it was, and a project
 * flagged as processing never opens for trim from the Library. Several tests count the projects in
 * the database to show whether a second one was made.
 */
package com.melvofen.android.video.trim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melvofen.android.Phone;
import com.melvofen.android.R;
import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.video.player.VideoPlayerActivity;

import app.data.ProjectRepository;
import library.LibraryFragment;
import app.trim.TrimModeDialogFragment;
import library.LibraryFragmentTest;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The edit screen's trim rules: the shortest cut it accepts and the modes it offers. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TrimRulesTest {

    @Test
    public void selectionShorterThanThreeSecondsIsRefused() throws Exception {
        ProjectDbEntity project = TrimVideoTest.recording("Short cut");
        EditProjectActivity edit = TrimVideoTest.edit(TrimVideoTest.editIntent(project));
        // 0.47 to 0.5 of the strip is 3% of the 60 s recording, about 1800 ms. The exact value
        // depends on how the controls map pixels to time, so only the range is asserted.
        TrimVideoTest.trimTo(edit, 0.47f, 0.5f);
        int length = edit.getViewModel().trimEnd - edit.getViewModel().trimStart;
        // getDelayMs is the shortest length the screen accepts. Requiring length > 0 rules out a
        // drag that left the range empty.
        assertTrue("under 3 s: " + length, length > 0 && length < edit.getDelayMs());

        edit.findViewById(R.id.done_btn_edit_project).performClick();
        LibraryFragmentTest.settle();
        assertEquals(edit.getString(R.string.error_result_too_short_to_trim), ShadowToast.getTextOfLatestToast());
        assertNull("no mode dialog", edit.getSupportFragmentManager().findFragmentByTag(TrimModeDialogFragment.TAG));
        // Still one project, so the refusal neither cut nor copied anything.
        assertEquals(1, ProjectRepository.daoSession.getProjectDbEntityDao().loadAll().size());
    }

    @Test
    public void importedProjectIsOnlyTrimmedInPlace() throws Exception {
        ProjectDbEntity project = TrimVideoTest.recording("Imported talk");
        // The imported flag must reach the database, because the edit screen loads the project by
        // the id in the intent.
        project.setIsImported(true);
        ProjectRepository.daoSession.getProjectDbEntityDao().update(project);
        String path = project.getVideoDbEntity().getFullFileName();
        // The file's length before the cut is kept to show later that the file at the project's
        // path changed.
        long before = new File(path).length();
        EditProjectActivity edit = TrimVideoTest.edit(TrimVideoTest.editIntent(project));
        TrimVideoTest.trimTo(edit, 0.25f, 0.75f);

        edit.findViewById(R.id.done_btn_edit_project).performClick();
        LibraryFragmentTest.settle();
        DialogFragment modes = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag(TrimModeDialogFragment.TAG);
        assertNotNull("mode dialog shown", modes);
        AlertDialog dialog = (AlertDialog) modes.getDialog();
        // An imported project is offered exactly one mode, the in-place trim.
        assertEquals(1, dialog.getListView().getAdapter().getCount());
        assertEquals(edit.getString(R.string.trim_original), dialog.getListView().getAdapter().getItem(0));
        dialog.getListView().performItemClick(null, 0, 0);

        TrimVideoTest.await(edit::isFinishing);
        assertEquals("no second project", 1, ProjectRepository.daoSession.getProjectDbEntityDao().loadAll().size());
        // The project is reloaded to read its video path as it stands after the cut.
        File cut = new File(ProjectRepository.daoSession.getProjectDbEntityDao().load(project.getId()).getVideoDbEntity().getFullFileName());
        assertTrue("the cut took the original's place", cut.exists() && cut.length() != before);
        // An in-place trim ends by opening the player on the same project, carrying its id.
        Intent player = shadowOf(edit).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals((long) project.getId(), player.getLongExtra(app.ui.project.VideoPlayerActivity2.Companion.getPROJECT_ID_EXTRA(), 0));
    }

    @Test
    public void offlineTrimAsksThenTrimsInPlace() throws Exception {
        ProjectDbEntity project = TrimVideoTest.recording("Offline lesson");
        EditProjectActivity edit = TrimVideoTest.edit(TrimVideoTest.editIntent(project));
        TrimVideoTest.trimTo(edit, 0.25f, 0.75f);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity shadow report no connection. It is set
        // after the trim is applied, so only Done runs offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        edit.findViewById(R.id.done_btn_edit_project).performClick();
        LibraryFragmentTest.settle();
        assertNull("no mode dialog offline", edit.getSupportFragmentManager().findFragmentByTag(TrimModeDialogFragment.TAG));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LibraryFragmentTest.settle();

        TrimVideoTest.await(edit::isFinishing);
        assertEquals("no second project", 1, ProjectRepository.daoSession.getProjectDbEntityDao().loadAll().size());
        // As in the imported case, the screen ends on the player rather than the Library.
        assertEquals(VideoPlayerActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    /** The offline trim question open, the screen stops and its state is parcelled as Android does; restored from it, Trim closes the question. */
    @Test
    public void offlineTrimQuestionOpenWhenTheScreenStops() throws Exception {
        ProjectDbEntity project = TrimVideoTest.recording("Offline lesson");
        Intent intent = TrimVideoTest.editIntent(project);
        // The controller is kept for Phone.stoppedAndParcelled. TrimVideoTest.edit returns only
        // the activity, so its surface step is repeated here by hand.
        ActivityController<EditProjectActivity> controller = Robolectric.buildActivity(EditProjectActivity.class, intent).setup();
        LibraryFragmentTest.settle();
        EditProjectActivity edit = controller.get();
        EditThumbnailTest.surfaceUp(edit.findViewById(R.id.video_surface));
        TrimVideoTest.trimTo(edit, 0.25f, 0.75f);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        edit.findViewById(R.id.done_btn_edit_project).performClick();
        LibraryFragmentTest.settle();

        Bundle restored = Phone.stoppedAndParcelled(controller);
        // The recreated activity is not kept. The question is reached through
        // ShadowDialog.getLatestDialog instead.
        Robolectric.buildActivity(EditProjectActivity.class, intent).setup(restored);
        LibraryFragmentTest.settle();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("the question is shown again", question.isShowing());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LibraryFragmentTest.settle();
        assertTrue("Trim closes it", !question.isShowing());
    }

    @Test
    public void failedCutShowsErrorAndKeepsOriginal() throws Exception {
        // Passing false skips the readable samples, so the player and retriever know the 60 s
        // duration but the cut has no track to read.
        ProjectDbEntity project = TrimVideoTest.recording("Broken file", false);
        File original = new File(project.getVideoDbEntity().getFullFileName());
        long before = original.length();
        EditProjectActivity edit = TrimVideoTest.edit(TrimVideoTest.editIntent(project));
        TrimVideoTest.trimTo(edit, 0.25f, 0.75f);

        edit.findViewById(R.id.done_btn_edit_project).performClick();
        LibraryFragmentTest.settle();
        DialogFragment modes = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag(TrimModeDialogFragment.TAG);
        ((AlertDialog) modes.getDialog()).getListView().performItemClick(null, 0, 0);

        // The failure comes back through the view model's errorMessage. It is awaited first, and
        // the error dialog is looked for only after a further settle.
        TrimVideoTest.await(() -> edit.getViewModel().errorMessage.getValue() != null);
        LibraryFragmentTest.settle();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(edit.getString(R.string.general_internal_error_message), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertTrue("edit screen stays", !edit.isFinishing());
        // The original's length is unchanged, so nothing was written over it.
        assertTrue("original untouched", original.exists() && original.length() == before);
        assertEquals(1, ProjectRepository.daoSession.getProjectDbEntityDao().loadAll().size());
    }

    @Test
    public void projectStillProcessingIsNotOpenedForTrim() throws Exception {
        TrimVideoTest.recording("Processing lesson");
        LibraryFragment library = LibraryFragmentTest.library(LibraryFragmentTest.openLibrary());
        // The flag is set only on the adapter's in-memory entity, not in the database, so the row
        // menu's check goes by what the list holds.
        library.getAdapter().projects.get(0).setIsProcessing(true);
        LibraryFragmentTest.row(library, 0).findViewById(R.id.icon_context).performClick();
        // Idling shows the popup menu opened by the row's context icon before its item is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        LibraryFragmentTest.clickPopupItem(R.id.menu_item_trim);
        LibraryFragmentTest.settle();
        // The application shadow records started activities, and none means the trim item did not
        // open the edit screen.
        assertNull("edit screen not opened", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.project_under_processing),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
    }
}
