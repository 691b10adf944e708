/*
 * Covers the onboarding activities reached from the main screen's Home tab and the base battery
 * warning, all under a paused main looper. openMain() builds MainActivity with EXTRA_START_ITEM 2
 * and records each controller so the @After method can tear it down. Robolectric only records the
 * Intents that Home fires, so the tests build the onboarding activities from those Intents
 * themselves. The battery tests post a BaseInfo straight into DeviceStateStore's LiveData, then
 * idle a second of looper time before looking in container_full_screen. setUp registers a camera,
 * enables capture, points CaptureSettings at the default preferences and resets process-wide base
 * and marker state.
 */
package app.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.R;
import com.melvofen.android.onboarding.launch.OnboardingRobotActivity;
import com.melvofen.android.onboarding.video.OnboardingVideoActivity;
import com.melvofen.android.swivlconnect.device.MelvofenGeneration;
import com.melvofen.android.ui.activity.MainActivity;
import com.melvofen.android.utils.MarkerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.devicestate.BaseInfo;
import app.devicestate.DeviceStateStore;
import app.home.HomeScreenFragment;
import app.state.CaptureSettings;
import app.ui.BatteryWarningFragment;

/** The robot walkthrough and the video onboarding as Home opens them, and the battery warning of the main screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OnboardingTest {

    /**
     * Every MainActivity built by openMain(), kept only so closeMainScreens can pause, stop and
     * destroy it.
     */
    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    /** The device store outlives a test: a main screen left open would keep observing it. */
    @After
    public void closeMainScreens() {
        for (ActivityController<MainActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    @Before
    public void setUp() {
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // A camera with default characteristics is registered so screens that query CameraManager
        // find one.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        MelvofenCapture.getInstance().enabled = true;
        CaptureSettings.preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // An empty BaseInfo resets the shared base state before each test, so a low battery posted
        // by an earlier test does not greet the next main screen.
        postBase(new BaseInfo());
        // warnings already raised in this process (by an earlier test) are not raised again
        MarkerManager.markers.clear();
    }

    /**
     * state is exposed as LiveData; the cast lets the test set it directly, and setValue needs the
     * main thread, which this test runs on.
     */
    @SuppressWarnings("unchecked")
    private static void postBase(BaseInfo info) {
        ((MutableLiveData<BaseInfo>) DeviceStateStore.getInstance().state).setValue(info);
    }

    private static BaseInfo base(Integer battery, Boolean adapter) {
        // Only battery and adapter vary, with adapter as the last argument; the tests treat
        // adapter true as charging. Every other field is fixed, including generation MELVOFEN_G3.
        return new BaseInfo("uid", true, false, false, false, null, false, MelvofenGeneration.MELVOFEN_G3, false, false,
                null, "base", battery, null, false, null, null, null, false, false, adapter);
    }

    private MainActivity openMain() {
        // EXTRA_START_ITEM 2 selects the Home tab, the value the signed-in walkthrough test also
        // expects.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_START_ITEM", 2);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        opened.add(controller);
        MainActivity main = controller.get();
        // setup() brings the activity to resumed; the idle then runs what was posted to the paused
        // main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Clicks a Home view and returns the activity it starts. */
    private Intent clickOnHome(MainActivity main, int id) {
        // Throws AssertionError when no HomeScreenFragment is present, and returns null when the
        // click started no activity.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeScreenFragment) {
                fragment.requireView().findViewById(id).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("Home is not shown");
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void robotWalkthroughFromHomeRunsItsFiveSlidesAndGoesBack() {
        // The Intent fired by Home's "robot not connected" view is used to build the walkthrough,
        // so its extras are the ones Home set.
        Intent intent = clickOnHome(openMain(), R.id.view_robot_not_connected);
        Activity walkthrough = Robolectric.buildActivity(OnboardingRobotActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager2 pager = walkthrough.findViewById(R.id.view_pager);
        TextView next = walkthrough.findViewById(R.id.tv_next);
        assertEquals(5, pager.getAdapter().getItemCount());
        // Four taps move through slides 0 to 4; before each, the button reads next_button_label,
        // and after tap k the pager is on slide k, e.g. the third tap lands on slide 3.
        for (int slide = 1; slide < 5; slide++) {
            assertEquals(walkthrough.getString(R.string.next_button_label), next.getText().toString());
            tap(walkthrough, R.id.tv_next);
            assertEquals(slide, pager.getCurrentItem());
        }
        // On slide 4, the last, the label becomes lets_start and the activity is still open.
        assertEquals(walkthrough.getString(R.string.lets_start), next.getText().toString());
        assertFalse(walkthrough.isFinishing());
        // logged out: the end goes back to the screen that opened it
        tap(walkthrough, R.id.tv_next);
        assertTrue(walkthrough.isFinishing());
        // Finishing with no next activity means the walkthrough returns to its caller, unlike the
        // signed-in case, which starts MainActivity.
        assertNull(shadowOf(walkthrough).getNextStartedActivity());
    }

    @Test
    public void robotWalkthroughSkipClosesIt() {
        // extraFirstIntro false, as Home passes it; the skip label is checked before tapping.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnboardingRobotActivity.class)
                .putExtra(OnboardingRobotActivity.extraFirstIntro, false);
        Activity first = Robolectric.buildActivity(OnboardingRobotActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first.getString(R.string.skip_button_onboarding_launch), ((TextView) first.findViewById(R.id.tv_skip)).getText().toString());
        tap(first, R.id.tv_skip);
        assertTrue(first.isFinishing());
    }

    @Test
    public void videoOnboardingFromTheRecordButtonHasThreePagesAndEnds() {
        MainActivity main = openMain();
        // Unlike clickOnHome, this loop clicks the record view on every HomeScreenFragment it
        // finds and does not fail when there is none.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeScreenFragment) {
                fragment.requireView().findViewById(R.id.cl_record).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OnboardingVideoActivity.class.getName(), intent.getComponent().getClassName());

        Activity video = Robolectric.buildActivity(OnboardingVideoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager2 pager = video.findViewById(R.id.view_pager);
        TextView next = video.findViewById(R.id.tv_next);
        assertEquals(3, pager.getAdapter().getItemCount());
        // Two taps move the three-page pager from 0 to 2, the last page, where the label reads
        // lets_start.
        tap(video, R.id.tv_next);
        tap(video, R.id.tv_next);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(video.getString(R.string.lets_start), next.getText().toString());
        assertFalse(video.isFinishing());
        tap(video, R.id.tv_next);
        assertTrue(video.isFinishing());

        // A second instance built from the same Intent checks that skip also finishes it.
        Activity skipped = Robolectric.buildActivity(OnboardingVideoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tap(skipped, R.id.tv_skip);
        assertTrue(skipped.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void lowBaseBatteryShowsTheWarningInLandscape() {
        MainActivity main = openMain();
        // 20 percent with the adapter off is low and not charging, so after a second of looper
        // time the warning fills container_full_screen.
        postBase(base(20, false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Fragment warning = main.getSupportFragmentManager().findFragmentById(R.id.container_full_screen);
        assertNotNull("battery warning shown", warning);
        assertTrue(warning instanceof BatteryWarningFragment);

        // its close button takes it away
        warning.requireView().findViewById(R.id.btn_close_warn_base).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.container_full_screen));
    }

    @Test
    @Config(qualifiers = "land")
    public void noBatteryWarningAbove33PercentOrWhileCharging() {
        MainActivity main = openMain();
        // Each post is followed by a full second of looper time, so a delayed warning would have
        // had time to appear before the null check.
        postBase(base(34, false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.container_full_screen));
        postBase(base(10, true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.container_full_screen));
        // 33 is still low
        postBase(base(33, false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The limit is inclusive: 33 shows the warning, while 34 does not.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_full_screen) instanceof BatteryWarningFragment);
    }
}
