/*
 * Covers popup entry 2, which makes a public link on the cloud and starts a chooser from the main
 * activity. The first test checks that the chooser wraps an ACTION_SEND whose text begins with the
 * server origin plus "/p/". The second checks that a repeat tap right after the first sends no
 * second link request and starts no second chooser.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melvofen.android.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Public link from a Library row: the cloud makes the link and the phone's share sheet gets it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PublicLinkTest {

    @Test
    public void cloudLinkGoesToTheShareSheet() throws Exception {
        ShareSetup setup = ShareSetup.signedInWithCompletedProject();
        // Started activities are recorded on the main activity's shadow, so it is kept for reading
        // them.
        MainActivity main = (MainActivity) setup.library.requireActivity();
        setup.popupEntry(2).performClick();
        String path = "projects/" + setup.projectId + "/share/public.json";
        // peek leaves the started intent in place, so the next line can still take it.
        ShareSetup.await(() -> !ShareSetup.server.posted(path).isEmpty() && shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(ShareSetup.server.origin() + "/p/"));
    }

    @Test
    public void secondTapWhileTheLinkIsBeingMadeSendsNothing() throws Exception {
        ShareSetup setup = ShareSetup.signedInWithCompletedProject();
        MainActivity main = (MainActivity) setup.library.requireActivity();
        String path = "projects/" + setup.projectId + "/share/public.json";
        setup.popupEntry(2).performClick();
        ShareSetup.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Taking the first chooser here means the final assertNull sees only what the second tap
        // started.
        shadowOf(main).getNextStartedActivity();
        // within the 3 s after the sheet opened
        setup.popupEntry(2).performClick();
        int infos = ShareSetup.server.posted("projects_info.json").size();
        ShareSetup.await(() -> ShareSetup.server.posted("projects_info.json").size() >= infos);
        // The sleep and settle give the second tap's work time to send a request or start a
        // chooser, had it done so.
        Thread.sleep(300);
        library.LibraryFragmentTest.settle();
        // Exactly one link request over both taps.
        assertEquals(1, ShareSetup.server.posted(path).size());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
