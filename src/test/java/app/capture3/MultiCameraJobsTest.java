/*
 * Drives the multi-camera screen of the capture activity under Robolectric with a paused main
 * looper, so each test moves time forward by idling the looper, settling the phone or polling with
 * await instead of expecting callbacks to run at once. Each test prepares the phone and servers in
 * setUp, signs in its own account, opens capture and then checks what the screen shows, what
 * reached the cloud server and what crossed the PubNub messaging service. The servers are stopped
 * only once, after the whole class.
 */
package app.capture3;

import static app.capture3.McScreens.await;
import static app.capture3.McScreens.cloud;
import static app.capture3.McScreens.pin;
import static app.capture3.McScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.login.AccountHelper;
import app.onboarding.McOnboardingFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.melvofen.android.capture.multitrack.CaptureManager;
import com.pubnub.api.PubNub;
import com.pubnub.api.models.consumer.presence.PNHereNowOccupantData;

import java.time.Duration;
import java.util.Collections;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.Phone;
import com.melvofen.android.R;
import com.melvofen.android.capture.ui.CaptureActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import standin.cloud.CloudServer;

/** The multi-camera session opened from capture's left panel, with the cloud and messaging stand-ins. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MultiCameraJobsTest {

    @Before
    public void setUp() {
        McScreens.phone();
        McScreens.servers();
    }

    @AfterClass
    public static void tearDown() {
        // Static and run by AfterClass, so it runs once after all tests rather than after each
        // one.
        McScreens.stopServers();
    }

    @Test
    public void openSessionShowsCloudPinWithIntroAndPages() throws Exception {
        McScreens.signIn("teacher1@school.test", "pro");
        CaptureActivity activity = McScreens.openCapture();
        MCFragment mc = McScreens.openMultiCamera(activity);
        // The pin only appears after the cloud answers the create request, so the test polls
        // rather than asserting straight away.
        await(() -> !pin(mc).isEmpty());

        CloudServer.Recorded created = cloud.posted("multicam/create.json").get(0);
        String cloudPin = mc.getViewModel().streamKey;
        // The screen shows only the first five characters of the stream key; a key "1234567" would
        // appear as "12345".
        assertEquals("the pin the cloud made, first five digits", cloudPin.substring(0, 5), pin(mc));
        // Form parameters come back as strings, so the flag is compared with "1" rather than a
        // number.
        assertEquals("1", created.params.get("dual_camera"));
        // The channel name is "multicam-" plus the full stream key, not the five-character pin;
        // the students' hereNow query below uses the same name.
        assertTrue("session subscribed on the messaging service",
                McScreens.messaging.requests().stream().anyMatch(p -> p.contains("multicam-" + cloudPin)));
        // QR page first, across the dialog's width
        assertTrue(mc.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof QrCodeFragment));
        // A width above zero shows the pager was laid out at a real size, not left collapsed
        // inside the dialog.
        assertTrue(mc.requireView().findViewById(R.id.placeholder_pager).getWidth() > 0);

        // first run: the intro, and its learn more opens the web page
        DialogFragment intro = McScreens.dialog(activity, IntroMcDialogFragment.TAG);
        // This account has not seen the intro yet; the rules test checks that a reopened session
        // does not show it again.
        assertNotNull("intro shown on the first session", intro);
        intro.requireView().findViewById(R.id.learnMoreButton).performClick();
        // getNextStartedActivity takes the oldest intent recorded by the application shadow, so
        // the learn-more click must be the first start since the test began.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(activity.getString(R.string.mc_intro_popup_url), web.getDataString());

        mc.requireView().findViewById(R.id.icon_close).performClick();
        // With a paused looper the fragment removal is still queued after the click, so without
        // idling findFragmentByTag would still find the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("closed", activity.getSupportFragmentManager().findFragmentByTag(MCFragment.TAG));
    }

    @Test
    public void studentsJoinAndLeaveTheSession() throws Exception {
        McScreens.signIn("teacher2@school.test", "pro");
        CaptureActivity activity = McScreens.openCapture();
        MCFragment mc = McScreens.openMultiCamera(activity);
        await(() -> !pin(mc).isEmpty());
        String pin = mc.getViewModel().streamKey;

        // The arguments are the session key, the student's id, its student index 0 and a battery
        // level of 0.8, which the next assertions read back.
        PubNub student = McScreens.join(pin, "phone-2", 0, 0.8);
        await(() -> mc.getViewModel().hasPendingStateChange());
        StudentState joined = mc.getViewModel().participants.getValue().get(0);
        assertEquals(0, joined.studentIndex);
        assertEquals(0.8, joined.batteryLevel, 0.001);
        // The student list replaces the placeholder with the code pages once anyone has joined.
        assertTrue("students shown", shown(mc.requireView(), R.id.mainView));
        assertFalse(shown(mc.requireView(), R.id.placeholder_layout));
        // the teacher's state is on the channel for the students
        PNHereNowOccupantData teacher = student.hereNow().channels(Collections.singletonList("multicam-" + pin))
                .includeState(true).includeUUIDs(true).sync().getChannels().get("multicam-" + pin).getOccupants().stream()
                .filter(o -> o.getState() != null && "teacher".equals(o.getState().getAsJsonObject().get("role").getAsString()))
                .findFirst().orElse(null);
        // The teacher is the occupant whose presence state has role "teacher", read through the
        // student's own client with state included.
        assertNotNull("teacher state published", teacher);
        // The mode published to students matches the dual_camera flag sent when the session was
        // created.
        assertEquals("dual_camera", teacher.getState().getAsJsonObject().get("mode").getAsString());

        student.unsubscribe().channels(Collections.singletonList("multicam-" + pin)).execute();
        // A leaving student is not removed: its entry stays in the list with presenceState
        // "leave", so the size below is still 1.
        await(() -> "leave".equals(mc.getViewModel().participants.getValue().get(0).presenceState));
        assertEquals(1, mc.getViewModel().participants.getValue().size());
        // With the only student gone, the screen goes back to the placeholder code pages even
        // though the list is not empty.
        assertTrue("back to the code pages", shown(mc.requireView(), R.id.placeholder_layout));
        // Destroying the client stops its background threads so they do not outlive the test.
        student.destroy();
    }

    @Test
    public void endingARecordingSendsItsRecordEvents() throws Exception {
        McScreens.signIn("teacher3@school.test", "pro");
        CaptureActivity activity = McScreens.openCaptureReadyToRecord();
        MCFragment mc = McScreens.openMultiCamera(activity);
        await(() -> !pin(mc).isEmpty());
        String pin = mc.getViewModel().streamKey;
        PubNub student = McScreens.join(pin, "phone-3", 0, 0.5);
        // Recording must start with at least one student in the session, which is the case this
        // test covers.
        await(() -> mc.getViewModel().hasParticipants());

        // the time source's job, which capture queued when it resumed, runs as the phone runs it
        com.melvofen.android.Phone.Jobs.run();
        // The test waits for the time provider to report initialized before it presses record.
        await(() -> MelvofenCapture.getInstance().getTimeProvider().isInitialized());

        // with students, recording starts (and stops) for every camera after a 3 s countdown
        View record = activity.findViewById(R.id.record_button);
        record.performClick();
        Phone.settle();
        // Four seconds covers the 3 s countdown plus a one-second margin; the settle calls before
        // and after let the phone's work on both sides of the countdown finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Phone.settle();
        assertTrue("recording", CaptureManager.InstanceHolder.instance.capturing);
        // The refresh button is hidden while recording, so the session key cannot change in the
        // middle of a take.
        assertEquals("no new pin while recording", View.GONE, mc.requireView().findViewById(R.id.mc_pin_code_refresh).getVisibility());
        // A few camera frames and microphone ticks give the recording content before the stop.
        Phone.cameraFrames(3, false);
        Phone.micTicks(10);
        // a stop within 2 s of the start is refused (PROTECTED); that window runs on the wall clock
        ((app.throttle.ProtectionTimer) CaptureManager.InstanceHolder.instance.protectionChecker).lastOpenedAt -= 3000;
        // Because lastOpenedAt was moved back by 3000 ms, the checker sees the start as at least 3
        // s old, beyond the 2 s window, so this stop is accepted.
        record.performClick();
        Phone.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Phone.settle();
        Phone.cameraFrames(1, true);
        Phone.micTicks(10);
        assertFalse("stopped", CaptureManager.InstanceHolder.instance.capturing);

        // The end request is posted under the full stream key, and exactly one must arrive for the
        // single recording.
        await(() -> cloud.posted("multicam/" + pin + "/end.json").size() == 1);
        CloudServer.Recorded end = cloud.posted("multicam/" + pin + "/end.json").get(0);
        assertEquals("1", end.params.get("has_host_video"));
        // record_events arrives as a JSON array encoded inside one form field, so it is parsed
        // before its items are read.
        JsonArray events = JsonParser.parseString(end.params.get("record_events")).getAsJsonArray();
        // One start and one stop give exactly two events: "continue" when recording starts and
        // "pause" when it stops, with the stop time later than the start.
        assertEquals(2, events.size());
        assertEquals("continue", events.get(0).getAsJsonObject().get("type").getAsString());
        assertEquals("pause", events.get(1).getAsJsonObject().get("type").getAsString());
        assertTrue(events.get(1).getAsJsonObject().get("time").getAsDouble() > events.get(0).getAsJsonObject().get("time").getAsDouble());
        student.destroy();
    }

    /** Screencast: once its session is open the dialog shows the link, and Share sends it to another app. */
    @Test
    public void screencastShowsItsLinkAndSharesIt() throws Exception {
        McScreens.signIn("teacher5@school.test", "pro");
        CaptureActivity activity = McScreens.openCapture();
        // A first tap on the screencast entry shows the onboarding dialog; closing it opens the
        // session screen.
        McScreens.tapLeftPanel(activity, R.string.screencast);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(McOnboardingFragment.TAG)).requireView().findViewById(R.id.icon_close).performClick();
        Phone.settle();
        MCFragment mc = (MCFragment) activity.getSupportFragmentManager().findFragmentByTag(MCFragment.TAG);
        // The link is read only once the placeholder is showing, because the session has to be
        // open first.
        await(() -> shown(mc.requireView(), R.id.placeholder_layout));

        TextView link = mc.requireView().findViewById(R.id.text_screencast_link);
        assertTrue(link.isShown());
        assertEquals(activity.getString(R.string.screencast_link), link.getText().toString());
        mc.requireView().findViewById(R.id.text_screencast_share).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://" + link.getText(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The multi-camera intro: three slides with arrows and dots; closing marks it seen and opens the session. */
    @Test
    public void multiCameraIntroSlidesThenSeenOnClose() throws Exception {
        McScreens.signIn("teacher4@school.test", "pro");
        CaptureActivity activity = McScreens.openCapture();
        McScreens.tapLeftPanel(activity, R.string.multicamera);
        // This account has not seen the intro, so the first tap shows the onboarding dialog
        // instead of the session.
        DialogFragment intro = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(McOnboardingFragment.TAG);
        assertNotNull("intro on the first tap", intro);
        View v = intro.requireView();
        ViewPager2 pager = v.findViewById(R.id.mc_view_pager);
        View back = v.findViewById(R.id.arrow_back_btn);
        View forward = v.findViewById(R.id.arrow_forward_btn);
        int[] dots = {R.id.img_dot0, R.id.img_dot1, R.id.img_dot2};
        String[] titles = activity.getResources().getStringArray(R.array.onboarding_mc_titles);
        for (int page = 0; page < 3; page++) {
            // Page 0 is already showing, so forward is pressed only from the second pass on.
            if (page > 0) forward.performClick();
            // Idling for a second lets the pager's scroll to the new page finish before it is
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(page, pager.getCurrentItem());
            // Child 0 of a ViewPager2 is its inner RecyclerView; the slide's view holder exists
            // only once that page has been laid out.
            RecyclerView.ViewHolder slide = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(page);
            assertNotNull("slide " + page + " shown", slide);
            assertEquals(titles[page], ((TextView) slide.itemView.findViewById(R.id.title_mc_onboarding)).getText().toString());
            // Back is hidden on the first page and forward on the last, so the user cannot step
            // past either end.
            assertEquals(page == 0 ? View.GONE : View.VISIBLE, back.getVisibility());
            assertEquals(page == 2 ? View.GONE : View.VISIBLE, forward.getVisibility());
            for (int d = 0; d < 3; d++) {
                // Exactly one dot, the one for the current page, uses the selected drawable; the
                // check reads the resource id each dot's drawable was made from.
                assertEquals(d == page ? R.drawable.ic_mc_onboarding_dot_selected : R.drawable.ic_mc_onboarding_dot_default,
                        shadowOf(((ImageView) v.findViewById(dots[d])).getDrawable()).getCreatedFromResId());
            }
        }
        // Back from the last page goes to page 1, showing the arrows move one page at a time.
        back.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());

        v.findViewById(R.id.icon_close).performClick();
        Phone.settle();
        assertNull("intro closed", activity.getSupportFragmentManager().findFragmentByTag(McOnboardingFragment.TAG));
        // The seen flag is kept both on the signed-in session's user and in the local database,
        // and both are checked.
        assertTrue("seen, on the user", AccountHelper.INSTANCE.getSession().user.getMcOnboardingOpened());
        assertTrue("seen, in the library", app.data.ProjectRepository.daoSession.getUserDbEntityDao().loadAll().stream()
                .anyMatch(u -> u.getMcOnboardingOpened()));
        MCFragment mc = (MCFragment) activity.getSupportFragmentManager().findFragmentByTag(MCFragment.TAG);
        assertNotNull("then the session screen", mc);

        // seen: the next tap goes straight to the session
        mc.requireView().findViewById(R.id.icon_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The flag is now set, so this tap opens the session screen without the intro.
        McScreens.tapLeftPanel(activity, R.string.multicamera);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(McOnboardingFragment.TAG));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(MCFragment.TAG));
    }
}
