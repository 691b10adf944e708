/*
 * Checks that a pull to refresh in the Library asks the cloud about the Library's projects and
 * shows what the cloud answers. The test starts a CloudServer with the app's client credentials
 * and points the api_url preference at it. It creates an account, begins a video upload through
 * CloudApi so the server holds a project, and logs in. A locally saved project is then tied to
 * that cloud id and this account. onRefresh must post projects_info.json with that id and mark the
 * project as processing, which makes its row's uploading status visible.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.melvofen.android.R;
import com.melvofen.android.db.greendao.ProjectDbEntity;

import app.api.callback.CloudApi;
import app.api.callback.MelvofenCloudApiHelper;
import app.data.ProjectRepository;
import app.login.AccountHelper;
import app.login.AccountScreens;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import standin.cloud.CloudServer;

/** Pull to refresh asks the cloud (stand-in) for the state of the Library's projects. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LibraryRefreshTest {
    private CloudServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /**
     * Polls up to 1200 times at 50 ms, about a minute, settling each round so background results
     * reach the main thread.
     */
    static void await(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            LibraryFragmentTest.settle();
        }
        assertTrue("reached in time", done.getAsBoolean());
    }

    @Test
    public void pullToRefreshMarksProjectTheCloudIsProcessing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = CloudServer.start(app.getString(R.string.client_id), app.getString(R.string.client_secret_key));
        // commit writes synchronously, so the API helper created next already reads the server's
        // URL.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.api_url_key), server.baseUrl()).commit();
        String token = AccountScreens.account("lib@school.test", "secret1");
        // a video begun in the cloud: its project is still processing there
        CloudApi api = MelvofenCloudApiHelper.INSTANCE.createApi(app, token);
        // execute() runs the call on this thread; the project id comes from the success part of
        // the response body.
        long cloudId = api.createVideoUpload("dev", 4, "v.mp4", "s1", 10485760, "v.mp4", "Cloud lesson", null, "mp4", "9.6.2",
                0, 0, false, null, null, null, null, null, null, null, null, null).execute().body().getSuccess().getProjectId();
        // No callback is passed, so the test waits on isLoggedIn to know when the session is
        // ready.
        AccountHelper.INSTANCE.fetchProfile(token, null);
        await(AccountHelper.INSTANCE::isLoggedIn);

        ProjectDbEntity project = LibraryFragmentTest.saveProject("Cloud lesson");
        // uploaded by this account
        project.setRemoteId(String.valueOf(cloudId));
        project.setRemoteUserId(AccountHelper.INSTANCE.getSession().getRemoteId());
        project.setCloudUploadedDate(new java.util.Date());
        // The changes must be stored before openLibrary loads the projects, or the row would not
        // carry the remote id.
        ProjectRepository.daoSession.getProjectDbEntityDao().update(project);
        LibraryFragment library = LibraryFragmentTest.library(LibraryFragmentTest.openLibrary());
        // Counted after opening, so the wait below only passes on a post made after onRefresh.
        int before = server.posted("projects_info.json").size();

        library.onRefresh();
        // Waits for both the request and the adapter's processing flag, because the flag is set
        // only once the answer is handled.
        await(() -> server.posted("projects_info.json").size() > before && library.getAdapter().projects.get(0).getIsProcessing());
        List<CloudServer.Recorded> asked = server.posted("projects_info.json");
        // The most recent post carries exactly this cloud id.
        assertEquals(String.valueOf(cloudId), asked.get(asked.size() - 1).params.get("project_ids"));
        // Runs the posted rebind so the row reflects the processing flag.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, LibraryFragmentTest.row(library, 0).findViewById(R.id.text_uploading_status).getVisibility());
    }
}
