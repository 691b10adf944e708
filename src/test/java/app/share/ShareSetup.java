package app.share;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melvofen.android.R;
import com.melvofen.android.db.greendao.ProjectDbEntity;

import app.api.UploadConfig;
import app.api.callback.CloudApi;
import app.api.callback.MelvofenCloudApiHelper;
import app.data.ProjectRepository;
import app.login.AccountHelper;
import app.login.AccountScreens;
import library.LibraryFragment;
import library.LibraryFragmentTest;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;

/**
 * A signed-in account whose uploaded, completed project is the Library's only row; the share
 * tests start from that row's share button (the edit screen's tests from its project).
 */
public final class ShareSetup {
    /** AccountScreens' stand-in, its URL in every context the app's singletons hold. */
    public static CloudServer server;
    private static int accounts;

    final String email;
    final CloudApi api;
    public final String projectId;
    public LibraryFragment library;

    private ShareSetup(String email, CloudApi api, String projectId) {
        this.email = email;
        this.api = api;
        this.projectId = projectId;
    }

    /** Signs up, uploads a video as the app does (videos/new, then complete) and opens the Library. */
    public static ShareSetup signedInWithCompletedProject() throws Exception {
        return signedInWithCompletedProject(null);
    }

    /** plan: the paid plan the account has (null: unpaid, as accounts start). */
    static ShareSetup signedInWithCompletedProject(String plan) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = AccountScreens.cloud();
        String email = "owner" + (++accounts) + "@school.test";
        String token = AccountScreens.account(email, "secret1", "Ann", "Lee");
        if (plan != null) server.setPlan(email, plan);
        CloudApi api = MelvofenCloudApiHelper.INSTANCE.createApi(app, token);
        // a role chosen already, so the role prompt stays away
        api.editProfile(new com.melvofen.android.profile.EditProfile(new com.melvofen.android.profile.EditRole("", "Teacher"))).execute();
        UploadConfig config = api.createVideoUpload("dev", 4, "v.mp4", "s" + accounts, 10485760, "v.mp4", "Lesson", null, "mp4", "9.6.2",
                0, 0, false, null, null, null, null, null, null, null, null, null).execute().body().getSuccess();
        api.completeVideo(String.valueOf(config.getId()), System.currentTimeMillis() / 1000).execute();
        AccountHelper.INSTANCE.fetchProfile(token, null);
        await(() -> AccountHelper.INSTANCE.isLoggedIn() && email.equals(AccountHelper.INSTANCE.getSession().getEmail()));

        ShareSetup setup = new ShareSetup(email, api, String.valueOf(config.getProjectId()));
        ProjectDbEntity project = LibraryFragmentTest.saveProject("Lesson");
        project.setRemoteId(setup.projectId);
        project.setRemoteUserId(AccountHelper.INSTANCE.getSession().getRemoteId());
        project.setCloudUploadedDate(new java.util.Date());
        ProjectRepository.daoSession.getProjectDbEntityDao().update(project);
        setup.library = LibraryFragmentTest.library(LibraryFragmentTest.openLibrary());
        return setup;
    }

    public static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            LibraryFragmentTest.settle();
        }
        assertTrue("reached in time", done.getAsBoolean());
    }

    /** Taps the row's share button and the popup's entry at this position; waits for the dialog. */
    <T extends Fragment> T openShare(int entry, Class<T> dialog) throws Exception {
        View item = popupEntry(entry);
        assertTrue("entry enabled", item.isEnabled());
        item.performClick();
        await(() -> found(dialog) != null);
        return found(dialog);
    }

    /** Taps the row's share button; the popup's entry at this position. */
    View popupEntry(int entry) throws Exception {
        LibraryFragmentTest.row(library, 0).findViewById(R.id.btn_upload_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the sharing popup is shown", window);
        ListView list = LibraryFragmentTest.findList(window.getContentView());
        return list.getAdapter().getView(entry, null, list).findViewById(R.id.cl_sharing_popup);
    }

    <T extends Fragment> T found(Class<T> type) {
        for (Fragment f : library.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** A finger on a view: the nearest clickable view from it up takes the touch (a row's own check control leaves it to the row). */
    public static void touch(View view) {
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is bound", holder);
        return holder;
    }
}
