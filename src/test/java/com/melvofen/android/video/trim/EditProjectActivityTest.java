/*
 * Drives the project edit screen: the title field, the Add tags dialog with its go-back question,
 * and Done. For a local project Done saves to the database; for an uploaded one it fetches and
 * posts the project's data.json through ShareSetup's server. edit() and openTags() are shared
 * helpers, and the tests assert on the database, the server's recorded requests and the views. The
 * last test parcels the screen's state while the question is open, to check that the question and
 * the tags dialog come back after recreation.
 */
package com.melvofen.android.video.trim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melvofen.android.Phone;
import com.melvofen.android.R;
import com.melvofen.android.db.greendao.ProjectDbEntity;

import app.data.ProjectRepository;
import app.share.ShareSetup;
import app.ui.project.VideoPlayerActivity2;
import library.LibraryFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** Editing a stored project: title and tags are changed and Done saves it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class EditProjectActivityTest {

    /** Opens the edit screen of this project, as the Library's row menu does. */
    static EditProjectActivity edit(ProjectDbEntity project) throws Exception {
        // The id is put as a long under the player's extra key, so the edit screen finds the
        // project the helper saved.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditProjectActivity.class)
                .putExtra(VideoPlayerActivity2.Companion.getPROJECT_ID_EXTRA(), (long) project.getId());
        EditProjectActivity edit = Robolectric.buildActivity(EditProjectActivity.class, intent).setup().get();
        LibraryFragmentTest.settle();
        return edit;
    }

    /**
     * Clicking the tag label opens the Add tags dialog, which is looked up by AddTagsDialog.TAG
     * after settling. A missing dialog fails here rather than later with a null view.
     */
    static DialogFragment openTags(EditProjectActivity edit) throws Exception {
        edit.findViewById(R.id.edit_add_tag).performClick();
        LibraryFragmentTest.settle();
        DialogFragment tags = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag(app.tags.AddTagsDialog.TAG);
        assertNotNull("tag dialog shown", tags);
        return tags;
    }

    @Test
    public void renameAndTagThenDoneSaves() throws Exception {
        ProjectDbEntity project = LibraryFragmentTest.saveProject("First title");
        EditProjectActivity edit = edit(project);
        EditText title = edit.findViewById(R.id.edit_title);
        // saveProject stored this name, so the field is filled from the database when the screen
        // starts.
        assertEquals("First title", title.getText().toString());

        // tags: open the dialog, type a new tag, add it, go back and keep it
        DialogFragment tags = openTags(edit);
        ((EditText) tags.requireView().findViewById(R.id.search_tags_et)).setText("Algebra");
        // The plus icon adds the typed text as a tag. Back then raises an AlertDialog whose
        // positive button keeps the tags.
        tags.requireView().findViewById(R.id.tag_plus_img).performClick();
        tags.requireView().findViewById(R.id.back_btn).performClick();
        LibraryFragmentTest.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LibraryFragmentTest.settle();
        // The label shows the chosen tag with a leading #.
        assertEquals("#Algebra", ((TextView) edit.findViewById(R.id.edit_add_tag)).getText().toString());

        title.setText("Second title");
        edit.findViewById(R.id.done_btn_edit_project).performClick();
        LibraryFragmentTest.settle();
        // The row is read back by id to check that Done wrote the new name to the database, not
        // only to the field.
        assertEquals("Second title", ProjectRepository.daoSession.getProjectDbEntityDao().load(project.getId()).getName());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void uploadedProjectTakesItsDetailsFromTheCloudAndDoneKeepsTheNewTitleAndTag() throws Exception {
        // The project comes from the Library adapter that ShareSetup prepared, not from
        // saveProject. The await blocks until the server has recorded a GET of its data.json.
        ShareSetup setup = ShareSetup.signedInWithCompletedProject(); // nothing of it stored for editing
        ProjectDbEntity project = setup.library.getAdapter().projects.get(0);
        EditProjectActivity edit = edit(project);
        String path = "projects/" + setup.projectId + "/data.json";
        ShareSetup.await(() -> ShareSetup.server.requests().stream().anyMatch(r -> r.method.equals("GET") && r.path.equals(path)));

        DialogFragment tags = openTags(edit);
        ((EditText) tags.requireView().findViewById(R.id.search_tags_et)).setText("Geometry");
        LibraryFragmentTest.settle();
        // Typing an unknown tag shows the add-tag row. This test adds through that row rather than
        // through the plus icon.
        assertEquals("the add-tag row is offered", View.VISIBLE, tags.requireView().findViewById(R.id.add_tag_cl).getVisibility());
        tags.requireView().findViewById(R.id.add_tag_cl).performClick();
        tags.requireView().findViewById(R.id.back_btn).performClick();
        LibraryFragmentTest.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LibraryFragmentTest.settle();
        ((EditText) edit.findViewById(R.id.edit_title)).setText("Lesson, revised");
        edit.findViewById(R.id.done_btn_edit_project).performClick();
        // Done must both finish the screen and POST the edited data.json to the same path. await
        // keeps polling until both hold.
        ShareSetup.await(() -> edit.isFinishing() && ShareSetup.server.requests().stream().anyMatch(r -> r.method.equals("POST") && r.path.equals(path)));

        // A second edit screen on the same project is filled from the server's copy, so the tag is
        // awaited before the title is checked.
        EditProjectActivity again = edit(project);
        ShareSetup.await(() -> ((TextView) again.findViewById(R.id.edit_add_tag)).getText().toString().equals("#Geometry"));
        assertEquals("Lesson, revised", ((EditText) again.findViewById(R.id.edit_title)).getText().toString());

        // its Add tags lists the tag ticked and chosen; an untick by the round button shows at once; Don't save keeps the tag
        DialogFragment tagsAgain = openTags(again);
        RecyclerView all = tagsAgain.requireView().findViewById(R.id.all_tags_rv);
        RecyclerView chosen = tagsAgain.requireView().findViewById(R.id.selected_tags_rv);
        assertTrue(((RadioButton) all.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rb_tag)).isChecked());
        assertEquals("#Geometry", ((TextView) chosen.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title_selected_tag)).getText().toString());
        ShareSetup.touch(all.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rb_tag));
        LibraryFragmentTest.settle();
        assertFalse(((RadioButton) all.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rb_tag)).isChecked());
        // With no tag ticked, the chosen-tags list is hidden with GONE rather than shown empty.
        assertEquals(View.GONE, chosen.getVisibility());
        tagsAgain.requireView().findViewById(R.id.back_btn).performClick();
        LibraryFragmentTest.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LibraryFragmentTest.settle();
        assertEquals("#Geometry", ((TextView) again.findViewById(R.id.edit_add_tag)).getText().toString());
    }

    /** The go-back question open, the screen stops and its state is parcelled as Android does; restored from it, Save closes the question and the tags dialog. */
    @Test
    public void unsavedTagsQuestionOpenWhenTheScreenStops() throws Exception {
        ProjectDbEntity project = LibraryFragmentTest.saveProject("First title");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditProjectActivity.class)
                .putExtra(VideoPlayerActivity2.Companion.getPROJECT_ID_EXTRA(), (long) project.getId());
        // The controller is kept here, unlike in edit(), because Phone.stoppedAndParcelled needs
        // it to stop the activity and take its saved state.
        ActivityController<EditProjectActivity> controller = Robolectric.buildActivity(EditProjectActivity.class, intent).setup();
        LibraryFragmentTest.settle();
        DialogFragment tags = openTags(controller.get());
        ((EditText) tags.requireView().findViewById(R.id.search_tags_et)).setText("Algebra");
        tags.requireView().findViewById(R.id.tag_plus_img).performClick();
        tags.requireView().findViewById(R.id.back_btn).performClick();
        LibraryFragmentTest.settle();

        Bundle restored = Phone.stoppedAndParcelled(controller);
        // A new activity from the same intent is set up with the restored bundle, so the dialogs
        // must come back from saved state alone.
        EditProjectActivity again = Robolectric.buildActivity(EditProjectActivity.class, intent).setup(restored).get();
        LibraryFragmentTest.settle();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("the question is shown again", question.isShowing());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LibraryFragmentTest.settle();
        assertFalse(question.isShowing());
        assertNull("the restored tags dialog is the one Save closes", again.getSupportFragmentManager().findFragmentByTag(app.tags.AddTagsDialog.TAG));
    }
}
