/*
 * Tests pausing, resuming and cancelling uploads. The first test pauses from the Library row once
 * the S3 multipart upload is open, and checks the row, the notification and the queue. It then
 * resumes with the same icon and checks that the single video made before the pause is the one
 * completed. The second test cancels from the row and checks the reason the cloud is sent and what
 * the project keeps. The third test queues two projects and drives the notification's pause-all
 * and cancel-all actions. All state is read through stored(), so assertions see what the
 * repository holds.
 */
package upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static upload.UploadStandIns.await;
import static upload.UploadStandIns.stored;

import android.app.Notification;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melvofen.android.R;
import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.upload.UploadManager;

import app.login.AccountScreens;
import library.LibraryFragment;
import library.LibraryFragmentTest;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import standin.cloud.CloudServer;

/** Job: pause, resume and cancel an upload from its Library row and from the upload notification. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UploadControlsTest {

    @After
    public void tearDown() {
        AccountScreens.signOut();
    }

    /**
     * Returns the uploading state name of the repository's copy, which may be null for a project
     * never queued.
     */
    private static String state(ProjectDbEntity project) {
        return stored(project).getUploadingState();
    }

    /** The view of the Library's row as the list lays it out now. */
    private static View shown(LibraryFragment library, int id) {
        return LibraryFragmentTest.row(library, 0).findViewById(id);
    }

    /**
     * Returns the upload notification's title, or null when none is shown; String.valueOf turns a
     * missing title into the text "null", never a null.
     */
    private static String notificationTitle() {
        Notification n = UploadStandIns.uploadNotification();
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void pauseFromTheRowStopsAndTheSameIconResumesToTheEnd() throws Exception {
        UploadStandIns.signedIn();
        // 10485760 + 100 bytes cut into one full 10 MiB part and a 100-byte part. The first part
        // keeps the upload running long enough to pause it.
        ProjectDbEntity project = UploadStandIns.project("Paused lesson", 10485760 + 100);
        LibraryFragment library = LibraryFragmentTest.library(LibraryFragmentTest.openLibrary());
        // The cloud server's recorded requests build up across tests, so counts are taken now and
        // compared as differences at the end.
        int videosBefore = UploadStandIns.cloud.posted("videos/new").size();
        int completesBefore = UploadStandIns.cloudRequests("PUT", "videos/", "/complete").size();
        LibraryFragmentTest.row(library, 0).findViewById(R.id.btn_upload_share).performClick();
        // paused once the video is made and its S3 upload open, as the last asserts expect: paused sooner, a resume before
        // videos/new answers makes a second video, and the late answer then puts the first back under the running upload
        await("upload open", () -> java.util.Optional.ofNullable(stored(project).getS3MetadataDbEntity()).filter(m -> m.getUploadId() != null).isPresent());
        assertEquals("UPLOADING", state(project));

        // While an upload runs, this icon pauses it; on a paused row the same icon resumes, as the
        // next tap shows.
        LibraryFragmentTest.row(library, 0).findViewById(R.id.icon_upload_pause).performClick();
        await("paused notification", () -> library.getString(R.string.uploading_paused).equals(notificationTitle()));
        assertEquals("PAUSED", state(project));
        assertEquals(library.getString(R.string.uploading_paused), ((TextView) shown(library, R.id.text_uploading_status)).getText().toString());
        assertEquals("the row offers resume", View.VISIBLE, shown(library, R.id.icon_upload_pause).getVisibility());
        assertEquals("the row offers cancel", View.VISIBLE, shown(library, R.id.icon_upload_cancel).getVisibility());
        // A paused project stays in the queue, while nothing is the current upload.
        assertTrue("still queued", UploadManager.uploadingQueue.contains(stored(project)));
        assertNull(UploadManager.currentUpload);

        // Second tap on the same icon resumes the paused upload.
        LibraryFragmentTest.row(library, 0).findViewById(R.id.icon_upload_pause).performClick();
        await("upload completed", () -> stored(project).getCloudUploadedDate() != null && UploadManager.uploadingQueue.isEmpty());
        assertEquals("COMPLETED", state(project));
        assertEquals("the row is back to its share button", View.VISIBLE, shown(library, R.id.btn_upload_share).getVisibility());
        assertEquals(View.GONE, shown(library, R.id.icon_upload_pause).getVisibility());
        // Exactly one more videos/new call than before means the resume reused the video made
        // before the pause, instead of making a new one.
        assertEquals("the video made before the pause is the one completed", videosBefore + 1, UploadStandIns.cloud.posted("videos/new").size());
        assertEquals(completesBefore + 1, UploadStandIns.cloudRequests("PUT", "videos/", "/complete").size());
    }

    @Test
    public void cancelFromTheRowTellsTheCloudAndLeavesTheProjectNotUploaded() throws Exception {
        UploadStandIns.signedIn();
        ProjectDbEntity project = UploadStandIns.project("Canceled lesson", 2000);
        LibraryFragment library = LibraryFragmentTest.library(LibraryFragmentTest.openLibrary());
        LibraryFragmentTest.row(library, 0).findViewById(R.id.btn_upload_share).performClick();
        // One idle run lets the share click start the upload, so the row shows the cancel icon.
        shadowOf(Looper.getMainLooper()).idle();
        int before = UploadStandIns.cloudRequests("POST", "videos/", "/cancel").size();

        LibraryFragmentTest.row(library, 0).findViewById(R.id.icon_upload_cancel).performClick();
        await("cloud told", () -> UploadStandIns.cloudRequests("POST", "videos/", "/cancel").size() > before);
        List<CloudServer.Recorded> cancels = UploadStandIns.cloudRequests("POST", "videos/", "/cancel");
        // The newest cancel request is this test's own; its debug parameter must carry the
        // manual-cancel reason string.
        assertEquals(library.getString(R.string.upload_cancel_reason_manual), cancels.get(cancels.size() - 1).params.get("debug"));
        await("queue empty", UploadManager.uploadingQueue::isEmpty);
        // A cancelled project ends in the COMPLETED state; the null upload date on the next line
        // is what shows it was not uploaded.
        assertEquals("COMPLETED", state(project));
        assertNull("not uploaded", stored(project).getCloudUploadedDate());
        assertNull(stored(project).getS3MetadataDbEntity());
        assertNull("notification gone", UploadStandIns.uploadNotification());
    }

    @Test
    public void notificationPauseAllThenCancelAllEmptiesTheQueue() throws Exception {
        UploadStandIns.signedIn();
        ProjectDbEntity first = UploadStandIns.project("First", 3000);
        ProjectDbEntity second = UploadStandIns.project("Second", 3000);
        // Enqueuing both directly, without the Library screen, puts the first into upload and
        // leaves the second waiting.
        UploadManager.INSTANCE.enqueueProject(first.getId());
        UploadManager.INSTANCE.enqueueProject(second.getId());
        shadowOf(Looper.getMainLooper()).idle(); // the first starts, the second waits
        android.content.Context context = UploadStandIns.appContext();
        // The notification's number counts the projects waiting behind the running one: here 1.
        assertEquals("one waiting", 1, UploadStandIns.uploadNotification().number);

        UploadStandIns.tapNotificationAction(context.getString(R.string.pause_all));
        await("paused notification", () -> context.getString(R.string.uploading_paused).equals(notificationTitle()));
        assertEquals("PAUSED", state(first));
        assertEquals("PAUSED", state(second));

        // The cancel-all title is a plural, so quantity 2 picks the form matching the two queued
        // projects; tapNotificationAction fails if no action has that exact title.
        UploadStandIns.tapNotificationAction(context.getResources().getQuantityString(R.plurals.cancel_all, 2));
        await("queue empty", UploadManager.uploadingQueue::isEmpty);
        assertNull(UploadStandIns.uploadNotification());
        // Neither project gets an upload date after cancel-all, so neither was uploaded.
        assertNull(stored(first).getCloudUploadedDate());
        assertNull(stored(second).getCloudUploadedDate());
    }
}
