package com.melvofen.android.video.trim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melvofen.android.R;
import com.melvofen.android.db.greendao.ProjectDbEntity;

import app.data.ProjectRepository;
import app.ui.project.VideoPlayerActivity2;
import library.LibraryFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** Editing a stored project: title and tags are changed and Done saves it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class EditProjectActivityTest {

    @Test
    public void renameAndTagThenDoneSaves() throws Exception {
        ProjectDbEntity project = LibraryFragmentTest.saveProject("First title");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditProjectActivity.class)
                .putExtra(VideoPlayerActivity2.Companion.getPROJECT_ID_EXTRA(), (long) project.getId());
        EditProjectActivity edit = Robolectric.buildActivity(EditProjectActivity.class, intent).setup().get();
        LibraryFragmentTest.settle();
        EditText title = edit.findViewById(R.id.edit_title);
        assertEquals("First title", title.getText().toString());

        // tags: open the dialog, type a new tag, add it, go back and keep it
        edit.findViewById(R.id.edit_add_tag).performClick();
        LibraryFragmentTest.settle();
        DialogFragment tags = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag(app.tags.AddTagsDialog.TAG);
        assertNotNull("tag dialog shown", tags);
        ((EditText) tags.requireView().findViewById(R.id.search_tags_et)).setText("Algebra");
        tags.requireView().findViewById(R.id.tag_plus_img).performClick();
        tags.requireView().findViewById(R.id.back_btn).performClick();
        LibraryFragmentTest.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LibraryFragmentTest.settle();
        assertEquals("#Algebra", ((TextView) edit.findViewById(R.id.edit_add_tag)).getText().toString());

        title.setText("Second title");
        edit.findViewById(R.id.done_btn_edit_project).performClick();
        LibraryFragmentTest.settle();
        assertEquals("Second title", ProjectRepository.daoSession.getProjectDbEntityDao().load(project.getId()).getName());
        assertTrue(edit.isFinishing());
    }
}
