/*
 * Checks the what's-new panel over MainActivity for a user signed in on a local CloudServer. Each
 * test creates and signs in an account, builds the main screen on its home item, and finds
 * WhatsNewFragment by tag once the looper has run. It then taps "read more" or "Got it", or has
 * the robot send a record press. Where the panel closes, settle keeps running until the user row
 * in ProjectRepository holds WhatsNewPolicy.latestVersion; settle also drains the repository's
 * executor, so the stored value is ready to read. Two @After methods reset the login state and
 * detach the robot.
 */
package app.login;

import static app.login.AccountScreens.account;
import static app.login.AccountScreens.cloud;
import static app.login.AccountScreens.settle;
import static app.login.AccountScreens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.capture.whatsnew.WhatsNewPolicy;
import app.data.ProjectRepository;

import app.devicestate.DeviceStateStore;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.R;
import com.melvofen.android.ui.activity.MainActivity;
import com.melvofen.android.whats_new.WhatsNewFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import standin.robot.RobotOverBluetooth;
import standin.robot.RobotStandIn;

/** What's new over the main screen: shown once to a signed-in user, "Got it" stores the version seen, "read more" opens the browser, a record-state change closes it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WhatsNewJobTest {

    @After
    public void tearDown() {
        AccountScreens.signOut();
    }

    /**
     * Only the record test sets this; in the others it stays null, and unlink still passes it to
     * detach.
     */
    private RobotStandIn robot;

    @After
    public void unlink() {
        RobotOverBluetooth.detach(robot);
    }

    private static WhatsNewFragment whatsNewOver(MainActivity main) {
        // Idles first so the fragment transaction posted during setup has run.
        shadowOf(Looper.getMainLooper()).idle();
        WhatsNewFragment whatsNew = (WhatsNewFragment) main.getSupportFragmentManager().findFragmentByTag(WhatsNewFragment.TAG);
        assertNotNull("what's new shows over the main screen", whatsNew);
        return whatsNew;
    }

    @Test
    public void readMoreOpensTheBrowser() throws Exception {
        cloud();
        signIn(account("rea@school.test", "pw"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_START_ITEM", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        WhatsNewFragment whatsNew = whatsNewOver(main);
        // Start requests left over from setup are cleared, so the next one read is the "read more"
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        whatsNew.requireView().findViewById(R.id.btn_read_more).performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Only the scheme is checked, not the page address.
        assertEquals("https", browser.getData().getScheme());
        // Opening the browser must leave the panel in place.
        assertNotNull("still open", main.getSupportFragmentManager().findFragmentByTag(WhatsNewFragment.TAG));
    }

    /** A record press on the robot's primary marker changes the record state: what's new steps aside (and capture opens). */
    @Test
    public void recordPressOnTheRobotClosesWhatsNew() throws Exception {
        cloud();
        signIn(account("rec@school.test", "pw"));
        RobotOverBluetooth.enableBluetooth();
        // Bluetooth and capture are switched on before the main screen is built, so the screen
        // starts with both on.
        MelvofenCapture.getInstance().enabled = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_START_ITEM", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        whatsNewOver(main);
        robot = new RobotStandIn("MELVOFEN 4321").addMarker(0, 1, 80);
        RobotOverBluetooth.attach(robot);
        DeviceStateStore store = DeviceStateStore.getInstance();
        // The press is sent only after DeviceStateStore lists at least one marker from the
        // attached robot.
        assertTrue("robot and marker linked", RobotOverBluetooth.await(() -> store.markers.getValue() != null && !store.markers.getValue().isEmpty()));

        robot.pressButton(0, 2, false); // button 2, short: RECORD_SHORT
        // The close comes from the robot's press through RobotOverBluetooth, so it is awaited
        // there rather than with settle.
        assertTrue("what's new closes", RobotOverBluetooth.await(() -> main.getSupportFragmentManager().findFragmentByTag(WhatsNewFragment.TAG) == null));
        String remoteId = AccountHelper.INSTANCE.getSession().getRemoteId();
        // The user row is looked up by the session's remote id, and the read is repeated until it
        // holds the latest version.
        settle(() -> ProjectRepository.INSTANCE.findUser(remoteId).getWhatsNewPopupOpenedVersionNum() == WhatsNewPolicy.latestVersion);
        assertEquals("and counts as seen", WhatsNewPolicy.latestVersion, (int) ProjectRepository.INSTANCE.findUser(remoteId).getWhatsNewPopupOpenedVersionNum());
    }

    @Test
    public void gotItStoresTheVersionAndClosesWhatsNew() throws Exception {
        cloud();
        signIn(account("wen@school.test", "pw"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_START_ITEM", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WhatsNewFragment whatsNew = (WhatsNewFragment) main.getSupportFragmentManager().findFragmentByTag(WhatsNewFragment.TAG);
        assertNotNull("what's new shows over the main screen", whatsNew);

        whatsNew.requireView().findViewById(R.id.btn_got_whats_new).performClick();
        // Runs the dismissal posted by the button before checking the fragment is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag(WhatsNewFragment.TAG));
        String remoteId = AccountHelper.INSTANCE.getSession().getRemoteId();
        // The same wait as in the record test: the stored version is what keeps the panel from
        // showing on the next start.
        settle(() -> ProjectRepository.INSTANCE.findUser(remoteId).getWhatsNewPopupOpenedVersionNum() == WhatsNewPolicy.latestVersion);
        assertEquals("stored for the next start", WhatsNewPolicy.latestVersion, (int) ProjectRepository.INSTANCE.findUser(remoteId).getWhatsNewPopupOpenedVersionNum());
    }
}
