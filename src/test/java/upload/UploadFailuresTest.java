/*
 * Tests how uploads fail and recover. In the first test S3 refuses part 1 on every try. The test
 * expects a FAILED project, one part_failed report naming the part, and the multipart upload kept
 * open; Retry from the notification then finishes and closes it. In the second test the bucket is
 * removed. The test expects the internal-error text, Cancel and Retry actions, a /failed report,
 * no metadata left and no multipart upload begun. The third test holds S3's answers and swaps the
 * part list by reflection, so that both parts are recorded before either is removed. The upload
 * must still complete with no failure or cancel.
 */
package upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static upload.UploadStandIns.await;
import static upload.UploadStandIns.stored;

import android.content.Context;
import android.os.Looper;

import com.melvofen.android.R;
import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.db.greendao.S3MetadataDbEntity;
import com.melvofen.android.db.greendao.S3PartDbEntity;
import com.melvofen.android.upload.UploadManager;

import app.login.AccountScreens;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import standin.cloud.CloudServer;
import standin.s3.S3Server;

/** Job: a failed part is reported to the cloud and the upload is retried from the notification; a server error shows the app's failure; parts finishing together don't fail it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UploadFailuresTest {

    @After
    public void tearDown() {
        // The S3 server lives for the whole JVM and one test removes the bucket, so it is made
        // again after every test.
        UploadStandIns.s3.createBucket(UploadStandIns.BUCKET);
        AccountScreens.signOut();
    }

    @Test
    public void failedPartIsReportedAndRetryFromTheNotificationFinishesTheUpload() throws Exception {
        UploadStandIns.signedIn();
        Context context = UploadStandIns.appContext();
        ProjectDbEntity project = UploadStandIns.project("Flaky network", 5000);
        UploadStandIns.s3.failPart(1, 4); // the first try and the S3 client's 3 retries
        // Queued straight through UploadManager; no Library screen is needed to watch a failure.
        UploadManager.INSTANCE.enqueueProject(project.getId());

        // String.valueOf turns a missing notification into "null", so the check fails softly and
        // the loop keeps polling instead of throwing.
        await("failure shown", () -> String.valueOf(UploadStandIns.notificationText()).startsWith(context.getString(R.string.uploading_failed)));
        assertEquals("FAILED", stored(project).getUploadingState());
        // Only the part_failed report for part 1 is counted, and it must have been sent once, not
        // once per S3 retry.
        List<CloudServer.Recorded> reported = UploadStandIns.cloudRequests("POST", "videos/", "/part_failed/1");
        assertEquals(1, reported.size());
        assertTrue(reported.get(0).params.get("debug"), reported.get(0).params.get("debug").contains("Part: 1"));
        // The open multipart upload is kept, so Retry carries on with it instead of starting over.
        assertTrue("the upload is kept for the retry", UploadStandIns.s3.openUploads().size() == 1);

        UploadStandIns.tapNotificationAction(context.getString(R.string.retry));
        await("upload completed", () -> stored(project).getCloudUploadedDate() != null && UploadManager.uploadingQueue.isEmpty());
        assertEquals("COMPLETED", stored(project).getUploadingState());
        // After Retry no multipart upload is left open, so the kept one was completed.
        assertTrue(UploadStandIns.s3.openUploads().isEmpty());
    }

    @Test
    public void missingBucketFailsWithTheInternalErrorAndOffersCancelNotSkip() throws Exception {
        UploadStandIns.signedIn();
        Context context = UploadStandIns.appContext();
        ProjectDbEntity project = UploadStandIns.project("No bucket", 5000);
        // Without the bucket every S3 call fails, so the upload must fail before any part is sent.
        UploadStandIns.s3.removeBucket(UploadStandIns.BUCKET);
        // Both servers' request logs persist across tests, so counts taken here are compared
        // afterwards.
        int failedBefore = UploadStandIns.cloudRequests("POST", "videos/", "/failed").size();
        int initiatedBefore = UploadStandIns.s3Requests("POST", "uploads").size();
        UploadManager.INSTANCE.enqueueProject(project.getId());

        await("failure shown", () -> String.valueOf(UploadStandIns.notificationText()).startsWith(context.getString(R.string.uploading_failed)));
        assertTrue(UploadStandIns.notificationText(), UploadStandIns.notificationText().contains(context.getString(R.string.general_internal_error_message_without_dot)));
        // The action titles are gathered in the notification's order, so the next assert checks
        // both which actions there are and their order: Cancel, then Retry.
        List<String> actions = new java.util.ArrayList<>();
        for (android.app.Notification.Action a : UploadStandIns.uploadNotification().actions) actions.add(String.valueOf(a.title));
        assertEquals(List.of(context.getString(R.string.cancel), context.getString(R.string.retry)), actions);
        // the upload is cleaned up: the cloud hears it failed, the project keeps no upload metadata
        await("cloud told", () -> UploadStandIns.cloudRequests("POST", "videos/", "/failed").size() > failedBefore);
        assertNull(stored(project).getS3MetadataDbEntity());
        // No POST with the "uploads" key means the failure came before a multipart upload was
        // begun.
        assertEquals("no multipart upload begun", initiatedBefore, UploadStandIns.s3Requests("POST", "uploads").size());

        // Tapping Cancel must empty the queue and take the notification down.
        UploadStandIns.tapNotificationAction(context.getString(R.string.cancel));
        await("queue empty", UploadManager.uploadingQueue::isEmpty);
        assertNull(UploadStandIns.uploadNotification());
    }

    @Test
    public void twoPartsFinishingTogetherCompleteTheUploadWithoutAFailure() throws Exception {
        UploadStandIns.signedIn();
        // Exactly twice 10 MiB, so the video is cut into two full parts that can run at the same
        // time.
        ProjectDbEntity project = UploadStandIns.project("Chemistry lab", 2 * 10485760);
        byte[] video = UploadStandIns.video(project);
        // Counted before enqueuing because the cloud's request log is shared with earlier tests.
        int failedBefore = UploadStandIns.cloudRequests("POST", "videos/", "/part_failed/-1").size();
        int cancelledBefore = UploadStandIns.cloudRequests("POST", "videos/", "/cancel").size();
        UploadManager.INSTANCE.enqueueProject(project.getId());
        S3MetadataDbEntity metadata;
        // S3 answers wait while the test holds the stand-in; it lets go only until the multipart
        // upload is begun, and the parts are started on the main looper after that
        synchronized (UploadStandIns.s3) {
            // wait(5) lets go of the S3 lock for a moment so one pending answer can get through.
            // Idling the main looper then runs whatever that answer queued. The loop stops once
            // the metadata has an upload id.
            while ((metadata = stored(project).getS3MetadataDbEntity()) == null || metadata.getUploadId() == null) {
                UploadStandIns.s3.wait(5);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            // An effectively final copy, so the lambda below can lock and read it.
            S3MetadataDbEntity shared = metadata;
            // Still holding the S3 lock, so both workers stay inside their part requests. The size
            // is read under the metadata's lock, which is the same lock the workers take.
            await("both parts running", () -> {
                synchronized (shared) {
                    return shared.getS3PartDbEntityList().size() == 2;
                }
            });
            // both workers wait for S3 with their part running: from now on a worker about to
            // take its placeholder out waits (letting go of the metadata) until both parts are recorded
            List<S3PartDbEntity> held = new ArrayList<S3PartDbEntity>(shared.getS3PartDbEntityList()) {
                @Override
                public boolean remove(Object part) {
                    synchronized (shared) {
                        // Ten seconds at most, so a worker never blocks forever if the second part
                        // is not marked.
                        long end = System.currentTimeMillis() + 10_000;
                        while (stream().filter(p -> "uploaded".equals(p.getUploadingState())).count() < 2 && System.currentTimeMillis() < end) {
                            try {
                                // wait releases the metadata's lock, so the other worker can mark
                                // its part uploaded meanwhile.
                                shared.wait(50);
                            } catch (InterruptedException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                        return super.remove(part);
                    }
                }
            };
            // Reflection swaps the entity's private part list for the waiting copy. The swap is
            // done under the metadata's lock so no worker sees it half done. Leaving the S3 block
            // afterwards lets both parts' answers through.
            Field list = S3MetadataDbEntity.class.getDeclaredField("s3PartDbEntityList");
            list.setAccessible(true);
            synchronized (metadata) {
                list.set(metadata, held);
            }
        }

        await("upload completed", () -> stored(project).getCloudUploadedDate() != null && UploadManager.uploadingQueue.isEmpty());
        assertEquals("COMPLETED", stored(project).getUploadingState());
        assertEquals("no part failed", failedBefore, UploadStandIns.cloudRequests("POST", "videos/", "/part_failed/-1").size());
        assertEquals("not cancelled", cancelledBefore, UploadStandIns.cloudRequests("POST", "videos/", "/cancel").size());
        // The last POST carrying an uploadId is the one that completes this upload; its path is
        // the bucket, a slash, then the object key.
        List<S3Server.Recorded> completes = UploadStandIns.s3Requests("POST", "uploadId");
        S3Server.Recorded completed = completes.get(completes.size() - 1);
        String key = completed.path.substring(UploadStandIns.BUCKET.length() + 1);
        // The joined object must equal the video byte for byte, so neither part was lost or
        // written twice.
        assertArrayEquals(video, Files.readAllBytes(UploadStandIns.s3.object(UploadStandIns.BUCKET, key).toPath()));
    }
}
