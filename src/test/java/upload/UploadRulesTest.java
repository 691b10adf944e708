/*
 * Tests the rules uploads rest on. CloudUploader's part math is checked on temp files of chosen
 * lengths. UploadManager.enqueueProject is checked to turn away a project with no video, a null or
 * unknown id, and any project once the user is signed out.
 */
package upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.upload.CloudUploader;
import com.melvofen.android.upload.UploadManager;

import app.login.AccountScreens;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** The rules the upload rests on: how a video is cut into S3 parts, and which projects the queue takes. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UploadRulesTest {
    /**
     * 10 MiB, that is 10 × 1048576 bytes.
     */
    private static final long MIB10 = 10485760L;

    @After
    public void tearDown() {
        AccountScreens.signOut();
    }

    /**
     * setLength gives the file its length without writing any bytes, so even multi-MiB cases are
     * quick.
     */
    private static File sized(long length) throws Exception {
        File file = File.createTempFile("video", ".mp4");
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(length);
        }
        return file;
    }

    @Test
    public void partsAreTenMibWithTheRemainderLast() throws Exception {
        // An empty project with null for the other two arguments is enough here: the part math is
        // handed the file to measure.
        CloudUploader uploader = new CloudUploader(RuntimeEnvironment.getApplication(), new ProjectDbEntity(), null, null);
        // 25 MiB is cut into parts of 10, 10 and 5 MiB: three parts.
        File remainder = sized(2 * MIB10 + 5 * 1048576L); // 25 MiB
        assertEquals(3, uploader.computePartCount(remainder));
        // Parts are numbered from 1: part 2 is still full, and part 3 holds the 5 MiB remainder.
        assertEquals(MIB10, uploader.computePartSize(2, remainder));
        assertEquals(5 * 1048576L, uploader.computePartSize(3, remainder));

        File exact = sized(2 * MIB10);
        assertEquals(2, uploader.computePartCount(exact));
        // At 20 MiB the last part is a full 10 MiB, not an empty remainder.
        assertEquals("an exact multiple ends on a full part", MIB10, uploader.computePartSize(2, exact));

        // An empty file needs 0 parts, and a single byte needs one.
        assertEquals(0, uploader.computePartCount(sized(0)));
        assertEquals(1, uploader.computePartCount(sized(1)));
    }

    @Test
    public void queueTakesOnlyProjectsOfASignedInUserWithAVideo() throws Exception {
        UploadStandIns.signedIn();
        // Stored with a name and owner but no video entity, so the queue has no file to upload.
        ProjectDbEntity noVideo = new ProjectDbEntity();
        noVideo.setName("Cloud only");
        noVideo.setRemoteUserId("1");
        app.data.ProjectRepository.daoSession.getProjectDbEntityDao().insert(noVideo);
        UploadManager.INSTANCE.enqueueProject(noVideo.getId());
        // A null id and an id with no project are both turned away without throwing.
        UploadManager.INSTANCE.enqueueProject(null);
        UploadManager.INSTANCE.enqueueProject(987654L);
        assertTrue(UploadManager.uploadingQueue.isEmpty());

        ProjectDbEntity recorded = UploadStandIns.project("Signed out", 100);
        // The project is made while signed in, then queued only after signing out.
        AccountScreens.signOut();
        UploadManager.INSTANCE.enqueueProject(recorded.getId());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UploadManager.uploadingQueue.isEmpty());
        // A project turned away is never given an uploading state; it stays null.
        assertNull(UploadStandIns.stored(recorded).getUploadingState());
    }
}
