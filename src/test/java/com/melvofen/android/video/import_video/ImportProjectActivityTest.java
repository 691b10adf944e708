/*
 * Exercises video import end to end. The Library's import button sends ACTION_PICK, and the test
 * answers with a MediaStore content URI. The Library resolves that URI through whichever provider
 * is registered under MediaStore.AUTHORITY and then starts ImportProjectActivity, which copies the
 * file into a new project once the title is saved. MediaStoreProvider answers every query with the
 * path in its static field, so that field must be set before the provider is registered.
 * freeStorage() sets the free space seen through StatFs, and importScreen() opens the importer
 * straight on a file, without the Library or the picker.
 */
package com.melvofen.android.video.import_video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melvofen.android.Phone;
import com.melvofen.android.R;
import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.ui.activity.MainActivity;

import app.data.ProjectRepository;
import library.LibraryFragmentTest;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** A video picked from the Library's import button becomes a project under the title typed. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ImportProjectActivityTest {

    /** The phone's media store: answers the file path of the one video it holds. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance: tests write the value and
         * every query reads it.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection while the row holds a single value, so a
            // query projecting more than one column is refused by MatrixCursor. Any URI, selection
            // or sort order gets the same single row.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "video/mp4"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    static File videoOnPhone() throws Exception {
        // The file is real, so the copy made by the import can be compared byte for byte with it.
        File video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "holiday.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24, 1, 2});
        }
        return video;
    }

    /** The phone's storage has this many 4 KB blocks free (Android makes the app's folder when asked for; Robolectric doesn't). */
    static void freeStorage(int blocks) {
        // Every external Movies folder is created and given the same stats: 2,000,000 blocks in
        // total, with the given count both free and available.
        for (File movies : RuntimeEnvironment.getApplication().getExternalFilesDirs(android.os.Environment.DIRECTORY_MOVIES)) {
            movies.mkdirs();
            ShadowStatFs.registerStats(movies, 2_000_000, blocks, blocks);
        }
    }

    static ImportProjectActivity importScreen(File video) {
        // The file's absolute path goes under the importer's URI key, so no picker or content
        // provider takes part.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImportProjectActivity.class)
                .putExtra(ImportProjectActivity.Companion.getKEY_URI(), video.getAbsolutePath());
        return Robolectric.buildActivity(ImportProjectActivity.class, intent).setup().get();
    }

    @Test
    public void pickedVideoIsSavedAsProjectWithTitle() throws Exception {
        // 1,000,000 blocks of 4 KB are about 3.8 GB, far above the 100 MB reserve, so space is no
        // obstacle here.
        freeStorage(1_000_000);
        MediaStoreProvider.path = videoOnPhone().getAbsolutePath();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = LibraryFragmentTest.openLibrary();

        main.findViewById(R.id.text_actionbar_import).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The answered URI ends in id 7; the provider ignores the id and returns the video's path.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "7")));
        Intent importIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ImportProjectActivity.class.getName(), importIntent.getComponent().getClassName());

        // The importer is built from the intent the Library started, so it receives the path the
        // Library resolved.
        ImportProjectActivity importer = Robolectric.buildActivity(ImportProjectActivity.class, importIntent).setup().get();
        assertEquals("no Import without a title", android.view.View.GONE, importer.findViewById(R.id.btn_save).getVisibility());
        ((EditText) importer.findViewById(R.id.edit_title)).setText("  Holiday talk ");
        importer.findViewById(R.id.btn_save).performClick();
        // Lets the import's pending work finish before the checks.
        LibraryFragmentTest.settle();
        assertTrue(importer.isFinishing());
        List<ProjectDbEntity> projects = ProjectRepository.daoSession.getProjectDbEntityDao().loadAll();
        assertEquals(1, projects.size());
        // The surrounding spaces are trimmed: "  Holiday talk " is saved as "Holiday talk".
        assertEquals("Holiday talk", projects.get(0).getName());
        File stored = new File(projects.get(0).getVideoDbEntity().getFullFileName());
        assertNotEquals("the project keeps its own copy", MediaStoreProvider.path, stored.getAbsolutePath());
        // Same bytes at a different path: the project holds its own copy rather than pointing at
        // the picked file.
        assertArrayEquals(Files.readAllBytes(Paths.get(MediaStoreProvider.path)), Files.readAllBytes(stored.toPath()));
    }

    @Test
    public void pickedVideoWithNoMediaStoreRowStartsNoImport() throws Exception {
        // the phone's media store holds no video with the id the picker answers
        Robolectric.setupContentProvider(Phone.Media.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = LibraryFragmentTest.openLibrary();

        main.findViewById(R.id.text_actionbar_import).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "7")));
        // Started intents come back newest first, so finding the picker here means no importer was
        // started after it.
        assertEquals("no import without a file: the picker is the last screen started",
                Intent.ACTION_PICK, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void tooLittleSpaceShowsErrorAndKeepsScreenWithoutImporting() throws Exception {
        // exactly the 100 MB the app keeps in reserve
        freeStorage(25_600);
        // Opened straight on the file; no media store provider is registered in this test.
        ImportProjectActivity importer = importScreen(videoOnPhone());
        ((EditText) importer.findViewById(R.id.edit_title)).setText("Too big");
        importer.findViewById(R.id.btn_save).performClick();
        LibraryFragmentTest.settle();
        // 25,600 blocks of 4 KB make 102,400 KB, equal to the reserve. The import is refused even
        // though the video is only six bytes, so free space exactly at the reserve is not enough.
        assertFalse(importer.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(importer.getString(R.string.no_enough_space_import_video),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, ProjectRepository.daoSession.getProjectDbEntityDao().count());

        // The dialog's positive button ends the import screen rather than leaving it open for
        // another title.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("OK closes the import screen", importer.isFinishing());
    }
}
