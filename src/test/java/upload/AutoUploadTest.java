/*
 * Robolectric tests of when a new project uploads on its own. Each test signs in a fresh account
 * through UploadStandIns and stores a project whose video is 4000 random bytes. The upload is then
 * started by leaving the edit screen with Done or by enqueueProject. The main looper is paused, so
 * each step drives it by hand, through settle, idle or await, before checking the stored project
 * and UploadManager's queue. Network type, the cellular preference and the sign-in outlive a test,
 * so tearDown puts all three back.
 */
package upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static upload.UploadStandIns.await;
import static upload.UploadStandIns.stored;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.melvofen.android.R;
import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.upload.UploadManager;
import com.melvofen.android.video.trim.EditProjectActivity;

import app.login.AccountHelper;
import app.login.AccountScreens;
import app.ui.project.VideoPlayerActivity2;
import library.LibraryFragmentTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Job: a new recording uploads by itself when the account's auto-upload is on; over cellular only when Advanced settings allow it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AutoUploadTest {

    @After
    public void tearDown() {
        // Put back to Wi-Fi, so a cellular test does not leave later tests refused.
        UploadStandIns.network(ConnectivityManager.TYPE_WIFI);
        Context context = UploadStandIns.appContext();
        // commit writes the removal synchronously, so the next test starts without the cellular
        // permission.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(context.getString(R.string.upload_over_cellular_pref_key)).commit();
        AccountScreens.signOut();
    }

    /** The edit screen the capture screen opens after a recording, left with Done. */
    private static void finishRecording(ProjectDbEntity project) throws Exception {
        // Carries the project id as a long and the new-project flag set to true, the case in which
        // the edit screen may start an upload.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditProjectActivity.class)
                .putExtra(VideoPlayerActivity2.Companion.getPROJECT_ID_EXTRA(), (long) project.getId())
                .putExtra(EditProjectActivity.EXTRA_NEW_PROJECT, true);
        EditProjectActivity edit = Robolectric.buildActivity(EditProjectActivity.class, intent).setup().get();
        // Lets the screen's pending main-looper work finish before Done is pressed.
        LibraryFragmentTest.settle();
        edit.findViewById(R.id.done_btn_edit_project).performClick();
        LibraryFragmentTest.settle();
        // Done must have closed the screen before the tests look for an upload.
        assertTrue(edit.isFinishing());
    }

    @Test
    public void newRecordingUploadsByItselfWhenAutoUploadIsOn() throws Exception {
        UploadStandIns.signedIn();
        AccountHelper.INSTANCE.setAutoUpload(true);
        ProjectDbEntity project = UploadStandIns.project("Recorded now", 4000);

        finishRecording(project);
        // Needs both an upload date and an empty queue, so a project that is dated but still
        // queued does not pass early.
        await("uploaded", () -> stored(project).getCloudUploadedDate() != null && UploadManager.uploadingQueue.isEmpty());
        assertEquals("COMPLETED", stored(project).getUploadingState());
    }

    @Test
    public void newRecordingStaysLocalWhenAutoUploadIsOff() throws Exception {
        UploadStandIns.signedIn();
        AccountHelper.INSTANCE.setAutoUpload(false);
        ProjectDbEntity project = UploadStandIns.project("Kept here", 4000);

        finishRecording(project);
        // No await here: idle runs what is already queued on the main looper, and then the queue
        // and the null uploading state show that no upload began.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UploadManager.uploadingQueue.isEmpty());
        assertNull(stored(project).getUploadingState());
    }

    @Test
    public void cellularUploadIsRefusedUntilAdvancedSettingsAllowIt() throws Exception {
        UploadStandIns.signedIn();
        Context context = UploadStandIns.appContext();
        UploadStandIns.network(ConnectivityManager.TYPE_MOBILE);
        ProjectDbEntity project = UploadStandIns.project("On the road", 4000);
        int videosBefore = UploadStandIns.cloud.posted("videos/new").size();
        UploadManager.INSTANCE.enqueueProject(project.getId());

        await("refused", () -> String.valueOf(UploadStandIns.notificationText()).contains(context.getString(R.string.uploading_error_upload_over_cellular_is_not_allowed_message)));
        assertEquals("FAILED", stored(project).getUploadingState());
        assertEquals("nothing sent", videosBefore, UploadStandIns.cloud.posted("videos/new").size());

        // Once the preference is committed, Retry on the notification goes through
        // NotificationActionsService and the same project uploads over cellular.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.upload_over_cellular_pref_key), true).commit();
        UploadStandIns.tapNotificationAction(context.getString(R.string.retry));
        await("uploaded over cellular", () -> stored(project).getCloudUploadedDate() != null && UploadManager.uploadingQueue.isEmpty());
    }

    @Test
    public void uploadRefusedOnCellularGoesOnByItselfWhenWifiReturns() throws Exception {
        UploadStandIns.signedIn();
        Context context = UploadStandIns.appContext();
        UploadStandIns.network(ConnectivityManager.TYPE_MOBILE);
        ProjectDbEntity project = UploadStandIns.project("Back on Wi-Fi", 4000);
        UploadManager.INSTANCE.enqueueProject(project.getId());
        await("refused", () -> String.valueOf(UploadStandIns.notificationText()).contains(context.getString(R.string.uploading_error_upload_over_cellular_is_not_allowed_message)));

        UploadStandIns.network(ConnectivityManager.TYPE_WIFI);
        // Only the connectivity broadcast with type Wi-Fi is sent here, with no retry tap, so the
        // upload must resume from that broadcast alone.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI));
        await("uploaded on Wi-Fi", () -> stored(project).getCloudUploadedDate() != null && UploadManager.uploadingQueue.isEmpty());
    }
}
