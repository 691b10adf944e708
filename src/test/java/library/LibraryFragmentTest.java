/*
 * Checks that projects stored through ProjectRepository show up as rows in the Library tab, and
 * that tapping a row acts on its project. The static helpers are public, and LibraryRefreshTest
 * uses them too. ProjectRepository does its work on its own executor and posts results to the main
 * looper, which stays paused here. For that reason, every step that stores, loads or deletes data
 * calls settle before anything is checked. The helpers build on each other: saveProject stores a
 * project, openLibrary shows it, library finds the fragment, and row lays out the list to reach a
 * bound row. Row taps go through the popup menu, the dialogs and the started intents.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.R;
import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.ui.activity.MainActivity;

import app.data.ProjectRepository;
import app.ui.project.VideoPlayerActivity2;
import com.melvofen.android.video.player.VideoPlayerActivity;
import app.login.AccountHelper;
import app.metadata.ProjectParams;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** The Library tab: projects stored through the repository appear as rows, and rows act on them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LibraryFragmentTest {

    /** Lets the repository's background queue finish, then runs what it posted to the main thread. */
    public static void settle() throws Exception {
        // There are three rounds, so that work the main thread sends back to the executor is
        // drained as well. Submitting an empty task and calling get() blocks until that task has
        // run on the executor.
        for (int i = 0; i < 3; i++) {
            ProjectRepository.executor.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A four-byte file in the app's files directory gives the project a video that exists. Its
     * name is title plus ".mp4".
     */
    public static ProjectDbEntity saveProject(String title) throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), title + ".mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24});
        }
        // Holds what onSuccess hands back; if onFailure runs instead it stays null, and the
        // assertNotNull below fails.
        AtomicReference<List<ProjectDbEntity>> saved = new AtomicReference<>();
        ProjectRepository.addNewVideoFiles(Collections.singletonList(new ProjectParams(video, null, null, null, null, null, title)),
                AccountHelper.INSTANCE.getSession(), new ProjectRepository.ResultCallback<List<ProjectDbEntity>, Void>() {
                    @Override public void onSuccess(List<ProjectDbEntity> result) { saved.set(result); }
                    @Override public void onFailure(Void error) { }
                });
        settle();
        assertNotNull("project stored", saved.get());
        // Only one ProjectParams was passed, so the first entry is this project.
        return saved.get().get(0);
    }

    public static MainActivity openLibrary() throws Exception {
        // the app's start has run (StartActivity sets this once the app is set up)
        MelvofenCapture.getInstance().enabled = true;
        // Start item 0; library() fails with an AssertionError if this does not put a
        // LibraryFragment among the activity's fragments.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_START_ITEM", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Lets the repository's load reach the adapter before callers count rows.
        settle();
        return main;
    }

    public static LibraryFragment library(MainActivity main) {
        // Scans only the fragments held directly by the activity's fragment manager, not child
        // fragments.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LibraryFragment) return (LibraryFragment) fragment;
        }
        throw new AssertionError("no LibraryFragment");
    }

    public static View row(LibraryFragment library, int position) {
        RecyclerView list = library.libraryRecyclerView;
        // Nothing is laid out on its own here, so the list is measured and laid out by hand at an
        // exact 1080 by 4000. Without this, no view holder is bound and
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is bound", holder);
        return holder.itemView;
    }

    /** Taps the item with this id in the popup menu on screen. */
    public static void clickPopupItem(int itemId) {
        // Idles first so that the popup opened by the preceding click has been shown.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("a popup menu is shown", window);
        ListView list = findList(window.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter entry is a MenuItem, and the match is made by id, not by title or
            // position.
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when the popup shows no item with that id.
        throw new AssertionError("menu item not shown");
    }

    /** The first list in this view's tree (a popup menu's items). */
    public static ListView findList(View view) {
        // Depth-first search; returns null when the tree holds no ListView.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void savedProjectShowsAsRow() throws Exception {
        ProjectDbEntity project = saveProject("Lesson one");
        LibraryFragment library = library(openLibrary());
        // Exactly one row, for the single project stored.
        assertEquals(1, library.getAdapter().getItemCount());
        assertEquals("Lesson one", ((TextView) row(library, 0).findViewById(R.id.text_name)).getText().toString());
        assertEquals(View.GONE, library.libraryEmptyHintLayout.getVisibility());
        // The adapter's first project is the one just saved, matched by database id.
        assertEquals(project.getId(), library.getAdapter().projects.get(0).getId());
    }

    @Test
    public void deleteFromRowMenuRemovesProjectFromDatabase() throws Exception {
        ProjectDbEntity project = saveProject("To delete");
        MainActivity main = openLibrary();
        LibraryFragment library = library(main);
        // The context icon opens the row's popup menu; choosing delete then brings up a
        // confirmation dialog.
        row(library, 0).findViewById(R.id.icon_context).performClick();
        clickPopupItem(R.id.menu_item_delete);
        // Runs the posted work so the dialog exists before its positive button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete runs on the repository's executor, so the database and the adapter change
        // only after settling.
        settle();
        assertNull(ProjectRepository.daoSession.getProjectDbEntityDao().load(project.getId()));
        assertEquals(0, library.getAdapter().getItemCount());
    }

    @Test
    public void thumbnailOpensPlayerWithProject() throws Exception {
        ProjectDbEntity project = saveProject("To play");
        MainActivity main = openLibrary();
        row(library(main), 0).findViewById(R.id.image_thumbnail).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        // The id travels as a long extra; 0 is the default if the extra is absent.
        assertEquals((long) project.getId(), started.getLongExtra(VideoPlayerActivity2.Companion.getPROJECT_ID_EXTRA(), 0));
    }

    @Test
    public void thumbnailWithMissingVideoFileShowsNoFileDialog() throws Exception {
        ProjectDbEntity project = saveProject("Gone file");
        // The file is removed after saving, so the project and its row remain while the video is
        // gone.
        new File(project.getVideoDbEntity().getFullFileName()).delete();
        MainActivity main = openLibrary();
        row(library(main), 0).findViewById(R.id.image_thumbnail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A missing file must start nothing; the dialog below is expected instead.
        assertNull("no player for a missing file", shadowOf(main).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        // The expected text is no_file_text formatted with the project's full file name.
        assertEquals(main.getString(R.string.no_file_text, project.getVideoDbEntity().getFullFileName()), message.getText().toString());
    }

    @Test
    public void thumbnailOfCloudOnlyProjectOpensBrowser() throws Exception {
        // A project with a remote id owned by this session's user, and no video entity.
        ProjectDbEntity cloudOnly = new ProjectDbEntity();
        cloudOnly.setCreationDate(new java.util.Date());
        cloudOnly.setName("In the cloud");
        cloudOnly.setRemoteId("4711");
        cloudOnly.setRemoteUserId(AccountHelper.INSTANCE.getSession().getRemoteId());
        cloudOnly.setCloudUploadedDate(new java.util.Date());
        MainActivity main = openLibrary();
        // Inserted after the library is open, so reload and settle are needed before a row appears
        // for it.
        ProjectRepository.daoSession.getProjectDbEntityDao().insert(cloudOnly);
        ProjectRepository.INSTANCE.reload();
        settle();
        row(library(main), 0).findViewById(R.id.image_thumbnail).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The link is REMOTED_PROJECT_LINK formatted with the remote id.
        assertEquals(main.getString(R.string.REMOTED_PROJECT_LINK, "4711"), started.getDataString());
    }
}
