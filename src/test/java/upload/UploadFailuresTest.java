package upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static upload.UploadStandIns.await;
import static upload.UploadStandIns.stored;

import android.content.Context;

import com.melvofen.android.R;
import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.upload.UploadManager;

import app.login.AccountScreens;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import standin.cloud.CloudServer;

/** Job: a failed part is reported to the cloud and the upload is retried from the notification; a server error shows the app's failure. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UploadFailuresTest {

    @After
    public void tearDown() {
        UploadStandIns.s3.createBucket(UploadStandIns.BUCKET);
        AccountScreens.signOut();
    }

    @Test
    public void failedPartIsReportedAndRetryFromTheNotificationFinishesTheUpload() throws Exception {
        UploadStandIns.signedIn();
        Context context = UploadStandIns.appContext();
        ProjectDbEntity project = UploadStandIns.project("Flaky network", 5000);
        UploadStandIns.s3.failPart(1, 4); // the first try and the S3 client's 3 retries
        UploadManager.INSTANCE.enqueueProject(project.getId());

        await("failure shown", () -> String.valueOf(UploadStandIns.notificationText()).startsWith(context.getString(R.string.uploading_failed)));
        assertEquals("FAILED", stored(project).getUploadingState());
        List<CloudServer.Recorded> reported = UploadStandIns.cloudRequests("POST", "videos/", "/part_failed/1");
        assertEquals(1, reported.size());
        assertTrue(reported.get(0).params.get("debug"), reported.get(0).params.get("debug").contains("Part: 1"));
        assertTrue("the upload is kept for the retry", UploadStandIns.s3.openUploads().size() == 1);

        UploadStandIns.tapNotificationAction(context.getString(R.string.retry));
        await("upload completed", () -> stored(project).getCloudUploadedDate() != null && UploadManager.uploadingQueue.isEmpty());
        assertEquals("COMPLETED", stored(project).getUploadingState());
        assertTrue(UploadStandIns.s3.openUploads().isEmpty());
    }

    @Test
    public void missingBucketFailsWithTheInternalErrorAndOffersCancelNotSkip() throws Exception {
        UploadStandIns.signedIn();
        Context context = UploadStandIns.appContext();
        ProjectDbEntity project = UploadStandIns.project("No bucket", 5000);
        UploadStandIns.s3.removeBucket(UploadStandIns.BUCKET);
        int failedBefore = UploadStandIns.cloudRequests("POST", "videos/", "/failed").size();
        int initiatedBefore = UploadStandIns.s3Requests("POST", "uploads").size();
        UploadManager.INSTANCE.enqueueProject(project.getId());

        await("failure shown", () -> String.valueOf(UploadStandIns.notificationText()).startsWith(context.getString(R.string.uploading_failed)));
        assertTrue(UploadStandIns.notificationText(), UploadStandIns.notificationText().contains(context.getString(R.string.general_internal_error_message_without_dot)));
        List<String> actions = new java.util.ArrayList<>();
        for (android.app.Notification.Action a : UploadStandIns.uploadNotification().actions) actions.add(String.valueOf(a.title));
        assertEquals(List.of(context.getString(R.string.cancel), context.getString(R.string.retry)), actions);
        // the upload is cleaned up: the cloud hears it failed, the project keeps no upload metadata
        await("cloud told", () -> UploadStandIns.cloudRequests("POST", "videos/", "/failed").size() > failedBefore);
        assertNull(stored(project).getS3MetadataDbEntity());
        assertEquals("no multipart upload begun", initiatedBefore, UploadStandIns.s3Requests("POST", "uploads").size());

        UploadStandIns.tapNotificationAction(context.getString(R.string.cancel));
        await("queue empty", UploadManager.uploadingQueue::isEmpty);
        assertNull(UploadStandIns.uploadNotification());
    }
}
