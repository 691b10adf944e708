/*
 * Tests uploading a project from its Library row. The first test taps share and polls until the
 * project has an upload date and the queue is empty. On each round it records the row's highest
 * progress, its distinct status texts and the notification titles. It then checks what the cloud
 * and S3 received, that the stored project is marked COMPLETED and owned remotely, and that the
 * row shows processing. The second test turns on auto delete and checks that the project leaves
 * the phone's database after a refresh.
 */
package upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static upload.UploadStandIns.await;
import static upload.UploadStandIns.stored;

import android.app.Notification;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvofen.android.R;
import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.upload.UploadManager;

import app.data.ProjectRepository;
import app.login.AccountHelper;
import app.login.AccountScreens;
import library.LibraryFragment;
import library.LibraryFragmentTest;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import standin.cloud.CloudServer;
import standin.s3.S3Server;

/** Job: upload a project from its Library row to the cloud (videos/new) and S3 (multipart), watching the row and the notification. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UploadFromLibraryTest {

    @After
    public void tearDown() {
        AccountScreens.signOut();
    }

    @Test
    public void uploadButtonSendsTheVideoInPartsAndMarksTheProjectUploaded() throws Exception {
        UploadStandIns.signedIn();
        // 10485760 + 4321 bytes give one 10 MiB part and a 4321-byte last part.
        ProjectDbEntity project = UploadStandIns.project("Algebra lesson", 10485760 + 4321); // two parts
        byte[] video = UploadStandIns.video(project);
        LibraryFragment library = LibraryFragmentTest.library(LibraryFragmentTest.openLibrary());
        View row = LibraryFragmentTest.row(library, 0);

        row.findViewById(R.id.btn_upload_share).performClick();
        List<String> rowTexts = new ArrayList<>();
        // A one-element array, so the watching lambda can raise it.
        int[] rowProgress = {0};
        List<String> notificationTitles = new ArrayList<>();
        await("upload completed", () -> stored(project).getCloudUploadedDate() != null
                && UploadManager.uploadingQueue.isEmpty(), () -> {
            View shown = LibraryFragmentTest.row(library, 0);
            // Only the peak is kept: the row's progress after completion says nothing about
            // whether it moved.
            rowProgress[0] = Math.max(rowProgress[0], ((ProgressBar) shown.findViewById(R.id.upload_progress_bar)).getProgress());
            String text = ((TextView) shown.findViewById(R.id.text_uploading_status)).getText().toString();
            // Each distinct status text is kept in the order first seen.
            if (!rowTexts.contains(text)) rowTexts.add(text);
            Notification n = UploadStandIns.uploadNotification();
            String title = n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
            if (title != null && !notificationTitles.contains(title)) notificationTitles.add(title);
        });

        // the cloud made the video, heard of each part and of the completion
        CloudServer.Recorded created = UploadStandIns.cloud.posted("videos/new").get(0);
        // The size parameter is the byte count of the video file: here 10490081.
        assertEquals("Algebra lesson", created.params.get("project_name"));
        assertEquals(String.valueOf(video.length), created.params.get("size"));
        Set<String> parts = new TreeSet<>();
        // A TreeSet gathers the part numbers from every progress report, so repeated reports for
        // one part count once.
        for (CloudServer.Recorded r : UploadStandIns.cloudRequests("POST", "videos/", "/progress")) parts.add(r.params.get("part"));
        assertEquals(Set.of("1", "2"), parts);
        assertEquals(1, UploadStandIns.cloudRequests("PUT", "videos/", "/complete").size());
        // S3 got both parts on the workers and joined them into the object
        assertEquals(2, UploadStandIns.s3Requests("PUT", "partNumber").size());
        // The upload's completion is the POST with an uploadId; beginning it is the POST with
        // "uploads", so the two are not confused.
        S3Server.Recorded completed = UploadStandIns.s3Requests("POST", "uploadId").get(0);
        assertEquals(200, completed.status);
        // The path is the bucket name and a slash, then the key, so the key starts one character
        // past the bucket name.
        String key = completed.path.substring(UploadStandIns.BUCKET.length() + 1);
        assertArrayEquals(video, Files.readAllBytes(UploadStandIns.s3.object(UploadStandIns.BUCKET, key).toPath()));
        assertTrue("no upload left open", UploadStandIns.s3.openUploads().isEmpty());

        // the project is marked uploaded, owned by this account in the cloud
        ProjectDbEntity uploaded = stored(project);
        assertEquals(UploadManager.UploadingState.COMPLETED.name(), uploaded.getUploadingState());
        assertNotNull(uploaded.getRemoteId());
        // A finished upload keeps no S3 metadata on the project.
        assertNull("upload metadata dropped", uploaded.getS3MetadataDbEntity());
        // the row and the notification showed the progress while it ran
        assertTrue("row progress " + rowProgress[0], rowProgress[0] > 0);
        assertTrue(rowTexts.toString(), rowTexts.stream().anyMatch(t -> t.endsWith(library.getString(R.string.uploading_ellipsis))));
        assertTrue(notificationTitles.toString(), notificationTitles.contains(library.getString(R.string.uploading_to_cloud)));
        assertNull("notification gone when done", UploadStandIns.uploadNotification());
        // the finished upload is reported: the row shows the cloud processing the video
        TextView status = LibraryFragmentTest.row(library, 0).findViewById(R.id.text_uploading_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        // Once uploaded, the row's status reads the processing text instead of progress.
        assertEquals(library.getString(R.string.processing), status.getText().toString());
    }

    @Test
    public void withStorageSaverTheUploadedProjectLeavesThePhoneOnceTheCloudHasProcessedIt() throws Exception {
        UploadStandIns.signedIn();
        // With auto delete on, an uploaded project is removed from the phone once the cloud has
        // processed it.
        AccountHelper.INSTANCE.setAutoDelete(true);
        ProjectDbEntity project = UploadStandIns.project("Saved space", 3000);
        LibraryFragment library = LibraryFragmentTest.library(LibraryFragmentTest.openLibrary());
        LibraryFragmentTest.row(library, 0).findViewById(R.id.btn_upload_share).performClick();
        // Looking the row up on each round keeps the list laid out while the upload runs.
        await("uploaded, the row waiting for the cloud", () -> stored(project).getCloudUploadedDate() != null && stored(project).getIsProcessing(),
                () -> LibraryFragmentTest.row(library, 0));

        library.onRefresh(); // the user pulls the list: the cloud has the video ready
        // load returns null once the project's row is gone from the database.
        await("project gone from the phone", () -> ProjectRepository.daoSession.getProjectDbEntityDao().load(project.getId()) == null);
        // The Library list is empty after the refresh.
        assertEquals(0, library.getAdapter().getItemCount());
    }
}
