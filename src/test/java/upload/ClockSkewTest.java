/*
 * Tests the check that refuses an upload while the phone's clock disagrees with the time URL. The
 * first test sets a 20-minute offset and taps share in the Library. It expects a time-settings
 * dialog, a time error in the notification, a FAILED project and no multipart upload on S3. It
 * then sets the clock right and taps Retry, which completes the upload. The second test calls
 * checkClockSkew directly to bound the accepted offset between 14 and 17 minutes in both
 * directions, and to check the IOException raised when the time URL does not answer.
 */
package upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static upload.UploadStandIns.await;
import static upload.UploadStandIns.stored;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melvofen.android.R;
import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.upload.CloudUploader;
import com.melvofen.android.upload.UploadManager;

import app.login.AccountHelper;
import app.login.AccountScreens;
import library.LibraryFragment;
import library.LibraryFragmentTest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import standin.time.TimeHosts;

/** Job: the clock-skew check against the time URL refuses an upload while the phone's clock is off. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ClockSkewTest {

    @After
    public void tearDown() {
        // Each test signs in a fresh account through UploadStandIns.signedIn, so signing out here
        // keeps one test's session from reaching the next.
        AccountScreens.signOut();
    }

    @Test
    public void clockOffByTwentyMinutesRefusesTheUploadUntilItIsRight() throws Exception {
        UploadStandIns.signedIn();
        // Twenty minutes is past the limit, so the check refuses before any part is sent.
        TimeHosts.clockOffset(TimeUnit.MINUTES.toMillis(20));
        ProjectDbEntity project = UploadStandIns.project("Skewed", 3000);
        LibraryFragment library = LibraryFragmentTest.library(LibraryFragmentTest.openLibrary());
        LibraryFragmentTest.row(library, 0).findViewById(R.id.btn_upload_share).performClick();

        // The dialog appears only after the upload's own thread has failed, so the test polls;
        // await turns the main looper on each round until the dialog is shown.
        await("time dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(library.getString(R.string.error_different_time_settings), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(UploadStandIns.notificationText(), UploadStandIns.notificationText().contains(library.getString(R.string.uploading_error_time_message_without_dot)));
        // stored() reads the project back from the repository, so this sees the state the upload
        // wrote and not the test's own copy.
        assertEquals("FAILED", stored(project).getUploadingState());
        // The S3 request that begins a multipart upload is a POST carrying the "uploads" query
        // key; zero of them means the refusal came before S3 was touched.
        assertEquals("nothing sent to S3", 0, UploadStandIns.s3Requests("POST", "uploads").size());

        // the clock is set right; Retry in the dialog uploads
        TimeHosts.clockOffset(0);
        // The dialog's positive button is the Retry named above; with the offset back at 0 the
        // check passes on this second try.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An upload counts as finished only when the project has a cloud upload date and the queue
        // has drained.
        await("upload completed", () -> stored(project).getCloudUploadedDate() != null && UploadManager.uploadingQueue.isEmpty());
    }

    /** More than 15 whole minutes either way is refused; a time URL without an answer refuses too. */
    @Test
    public void skewRuleCountsBothDirectionsAndNeedsTheServerDate() throws Exception {
        UploadStandIns.signedIn();
        ProjectDbEntity project = UploadStandIns.project("Rule", 10);
        CloudUploader uploader = new CloudUploader(UploadStandIns.appContext(), project, null, AccountHelper.INSTANCE.getSession());

        // Fourteen minutes ahead and then fourteen behind must both pass: neither call may throw.
        TimeHosts.clockOffset(TimeUnit.MINUTES.toMillis(14));
        uploader.checkClockSkew();
        TimeHosts.clockOffset(-TimeUnit.MINUTES.toMillis(14));
        uploader.checkClockSkew();
        // Seventeen minutes ahead and behind must both throw TimeSkewException; reaching fail()
        // means the skew was accepted.
        for (long minutes : new long[] {17, -17}) {
            TimeHosts.clockOffset(TimeUnit.MINUTES.toMillis(minutes));
            try {
                uploader.checkClockSkew();
                fail("skew of " + minutes + " min accepted");
            } catch (CloudUploader.TimeSkewException expected) {
                assertEquals("RequestTimeTooSkewed", expected.getMessage());
            }
        }
        // The offset is reset first, so the next failure can come only from the missing server
        // date.
        TimeHosts.clockOffset(0);

        TimeHosts.to("http://127.0.0.1:1"); // nothing answers there
        try {
            uploader.checkClockSkew();
            fail("no server date accepted");
        } catch (IOException expected) {
            assertEquals("Cannot obtain date from response", expected.getMessage());
        } finally {
            // Runs whether or not the call threw, so the tests that follow get an answering time
            // URL again.
            TimeHosts.install();
        }
    }
}
