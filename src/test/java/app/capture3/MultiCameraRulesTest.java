/*
 * Tests the rules for opening a multi-camera session: what a signed-out user sees, how accounts
 * without a plan and offline phones are handled, when a key is refreshed or reused, and how the
 * student list fills. Tests run in name order, so the a_ test runs before any test signs in; the
 * others sign in their own accounts. Each test reads the screen, the requests recorded by the
 * cloud server and the PubNub requests.
 */
package app.capture3;

import static app.capture3.McScreens.await;
import static app.capture3.McScreens.cloud;
import static app.capture3.McScreens.pin;
import static app.capture3.McScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.melvofen.android.R;
import com.melvofen.android.capture.ui.CaptureActivity;
import com.melvofen.android.login.LoginActivity;
import com.pubnub.api.PubNub;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import standin.cloud.CloudServer;

/** Rules of the multi-camera session: account states, new and stored pins, connection errors, the student list. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MultiCameraRulesTest {

    @Before
    public void setUp() {
        McScreens.phone();
        McScreens.servers();
    }

    @AfterClass
    public static void tearDown() {
        McScreens.stopServers();
    }

    /** Runs first, before any test signs in. */
    @Test
    public void a_signedOutGetsSignInErrorThatOpensLogin() throws Exception {
        // No sign-in happens here, so the screen must show its sign-in error.
        CaptureActivity activity = McScreens.openCapture();
        MCFragment mc = McScreens.openMultiCamera(activity);
        await(() -> shown(mc.requireView(), R.id.error_view));
        assertEquals(activity.getString(R.string.mc_fragment_not_sign_in_user),
                ((TextView) mc.requireView().findViewById(R.id.error_text)).getText().toString());
        // This error offers only sign-in: try again is hidden because retrying would fail the same
        // way.
        assertFalse("no try again for this error", shown(mc.requireView(), R.id.tryAgainView));
        mc.requireView().findViewById(R.id.error_btn_sign_in).performClick();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The sign-in button starts the login activity rather than signing in inside the dialog.
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void unpaidAccountGetsTheCloudsUnpaidSession() throws Exception {
        // The plan argument is null where the other tests pass "pro", yet the cloud still makes a
        // session and a pin appears without an error.
        McScreens.signIn("free@school.test", null);
        CaptureActivity activity = McScreens.openCapture();
        MCFragment mc = McScreens.openMultiCamera(activity);
        await(() -> !pin(mc).isEmpty());
        assertEquals(mc.getViewModel().streamKey.substring(0, 5), pin(mc));
        assertFalse(shown(mc.requireView(), R.id.error_view));
    }

    @Test
    public void refreshAsksForNewKeysAndReopeningKeepsThePin() throws Exception {
        McScreens.signIn("pins@school.test", "pro");
        CaptureActivity activity = McScreens.openCapture();
        MCFragment mc = McScreens.openMultiCamera(activity);
        await(() -> !pin(mc).isEmpty());
        String first = mc.getViewModel().streamKey;
        // The intro is closed with continue and the looper idled, so the dialog is gone before the
        // refresh tap.
        McScreens.dialog(activity, IntroMcDialogFragment.TAG).requireView().findViewById(R.id.continueButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The count of create requests so far is kept so the reopen below can show that no new
        // session was made.
        int created = cloud.posted("multicam/create.json").size();

        mc.requireView().findViewById(R.id.mc_pin_code_refresh).performClick();
        // A refresh posts restart under the old key and waits for a pin to show again.
        await(() -> cloud.posted("multicam/" + first + "/restart.json").size() == 1 && !pin(mc).isEmpty());
        CloudServer.Recorded refresh = cloud.posted("multicam/" + first + "/restart.json").get(0);
        assertEquals("new keys", "1", refresh.params.get("refresh"));
        assertTrue("the old subscription left",
                McScreens.messaging.requests().stream().anyMatch(p -> p.contains("multicam-" + first) && p.endsWith("/leave")));

        // closed and opened again: the stored pin is restarted, not a new session made
        mc.requireView().findViewById(R.id.icon_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MCFragment again = McScreens.openMultiCamera(activity);
        // Reopening sends a second restart for the stored key; its refresh flag is "0", so the key
        // is kept.
        await(() -> cloud.posted("multicam/" + first + "/restart.json").size() == 2 && !pin(again).isEmpty());
        assertEquals("0", cloud.posted("multicam/" + first + "/restart.json").get(1).params.get("refresh"));
        assertEquals(created, cloud.posted("multicam/create.json").size());
        // The pin shown after reopening matches the first key's first five characters.
        assertEquals(first.substring(0, 5), pin(again));
        assertNull("the intro only on the first session", McScreens.dialog(activity, IntroMcDialogFragment.TAG));
    }

    @Test
    public void noInternetShowsTryAgainWhichOpensTheSession() throws Exception {
        McScreens.signIn("offline@school.test", "pro");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Clearing the active network makes the phone look offline; the old value is kept to
        // restore it later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CaptureActivity activity = McScreens.openCapture();
        MCFragment mc = McScreens.openMultiCamera(activity);
        // No await is needed: the error is showing as soon as the screen opens without a network.
        assertTrue(shown(mc.requireView(), R.id.error_view));
        assertEquals(activity.getString(R.string.mc_fragment_no_internet_connection),
                ((TextView) mc.requireView().findViewById(R.id.error_text)).getText().toString());
        assertTrue(shown(mc.requireView(), R.id.tryAgainView));

        // The network is restored before try again is tapped, so the retry can reach the cloud.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        mc.requireView().findViewById(R.id.tryAgainView).performClick();
        await(() -> !pin(mc).isEmpty());
        assertFalse(shown(mc.requireView(), R.id.error_view));
    }

    @Test
    public void studentListKeepsOneSlotPerIndexAndFourAtMost() throws Exception {
        McScreens.signIn("class@school.test", "pro");
        CaptureActivity activity = McScreens.openCapture();
        MCFragment mc = McScreens.openMultiCamera(activity);
        await(() -> !pin(mc).isEmpty());
        String pin = mc.getViewModel().streamKey;
        PubNub[] phones = new PubNub[6];
        // Four students with indexes 0 to 3 join one at a time, and each join is awaited until the
        // list grows to that count.
        for (int i = 0; i < 4; i++) {
            final int count = i + 1;
            phones[i] = McScreens.join(pin, "phone-" + i, i, 0.9);
            await(() -> mc.getViewModel().participants.getValue().size() == count);
        }
        // the same student again (new battery level) replaces its own slot
        phones[4] = McScreens.join(pin, "phone-0b", 0, 0.3);
        await(() -> mc.getViewModel().participants.getValue().get(0).batteryLevel == 0.3);
        // a fifth student takes the last slot
        phones[5] = McScreens.join(pin, "phone-4", 4, 0.7);
        await(() -> mc.getViewModel().participants.getValue().get(3).studentIndex == 4);
        List<StudentState> students = mc.getViewModel().participants.getValue();
        assertEquals(4, students.size());
        assertEquals(1, students.get(1).studentIndex);
        // All six clients are destroyed, including the one whose slot was taken over.
        for (PubNub phone : phones) phone.destroy();
    }
}
