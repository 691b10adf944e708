/*
 * Opens MainActivity on its Home tab under Robolectric with a paused main looper, drives
 * HomeScreenFragment by clicks, and checks which views show and which activities start. Base state
 * reaches the screen through DeviceStateStore's LiveData. postBase writes it directly, or a
 * RobotStandIn attached over USB supplies it through the app's own link. Because the looper is
 * paused, each click or post is followed by idling it before any assertion. startedActivities
 * drains the shadow's queue of started intents, so each call sees only what started since the
 * previous call.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.robot.RobotOverBluetooth.await;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.R;
import com.melvofen.android.capture.ui.CaptureActivity;
import com.melvofen.android.onboarding.launch.OnboardingRobotActivity;
import com.melvofen.android.onboarding.video.OnboardingVideoActivity;
import com.melvofen.android.onboarding.video.OnboardingVideoBaseFragment;
import com.melvofen.android.swivlconnect.device.MelvofenGeneration;
import com.melvofen.android.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.devicestate.BaseInfo;
import app.devicestate.DeviceStateStore;
import app.livestream.LivestreamWarningFragment;
import app.state.CaptureSettings;
import standin.robot.RobotOverBluetooth;
import standin.robot.RobotOverUsb;
import standin.robot.RobotStandIn;

/** Home tab of the main screen: record button, robot panel, "robot not connected", live-stream apps. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeScreenFragmentTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private RobotStandIn robot;

    /** The device store outlives a test: a main screen left open would keep observing it. */
    @After
    public void closeMainScreen() {
        RobotOverBluetooth.detach(robot);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Before
    public void setUp() {
        // Registers camera "0" with the shadow CameraManager before any activity starts, so the
        // app finds at least one camera.
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        MelvofenCapture.getInstance().enabled = true;
        // the splash loader sets this on the way to the main screen
        CaptureSettings.preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The store outlives tests, so each test starts by posting an empty BaseInfo. Home then
        // first shows its not-connected view, as the panel test expects.
        postBase(new BaseInfo());
    }

    /** A base as the device link would publish it: G3, with the given activity, tracking, battery and adapter. */
    static BaseInfo base(boolean active, boolean tracking, Integer battery, Boolean adapter) {
        // Only four arguments vary: active is the 2nd, tracking the 3rd, battery the 13th and
        // adapter the 21st and last. Everything else is fixed, with generation G3 and name "base".
        return new BaseInfo("uid", active, tracking, false, false, null, false, MelvofenGeneration.MELVOFEN_G3, false, false,
                null, "base", battery, null, false, null, null, null, false, false, adapter);
    }

    @SuppressWarnings("unchecked")
    static void postBase(BaseInfo info) {
        ((MutableLiveData<BaseInfo>) DeviceStateStore.getInstance().state).setValue(info);
    }

    private HomeScreenFragment openHome() {
        // EXTRA_START_ITEM 2 is the value these tests use to land on Home.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_START_ITEM", 2);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        // setup() runs the activity through resume, but posted work waits on the paused looper.
        // Idling lets fragment transactions finish before the fragment search.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the first HomeScreenFragment among the attached fragments. If there is none it
        // throws, so a wrong start tab fails here and not later on a null view.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeScreenFragment) {
                return (HomeScreenFragment) fragment;
            }
        }
        throw new AssertionError("Home is not shown");
    }

    private void click(HomeScreenFragment home, int id) {
        home.requireView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> startedActivities() {
        List<String> started = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            // Each intent is inserted at index 0, which reverses the order in which the shadow
            // hands them out; the expected lists in these tests rely on that order. Intents
            // without a component, such as a VIEW intent to a web page, are recorded as their
            // action plus a space plus their data.
            started.add(0, next.getComponent() != null ? next.getComponent().getClassName() : next.getAction() + " " + next.getData());
        }
        return started;
    }

    @Test
    public void recordButtonOpensCaptureWithTheRecordingOnboardingFirstTime() {
        HomeScreenFragment home = openHome();
        click(home, R.id.cl_record);
        List<String> started = startedActivities();
        assertEquals(CaptureActivity.class.getName(), started.get(0));
        assertEquals(OnboardingVideoActivity.class.getName(), started.get(1));
        // defaultMode is read through the class, so it shows the mode set by the most recent
        // onboarding request.
        assertEquals(OnboardingVideoBaseFragment.OnboardingVideoMode.RECORDING, OnboardingVideoBaseFragment.defaultMode);

        // later clicks open capture only
        click(home, R.id.cl_record);
        // The first drain emptied the queue, so this one holds only what the second click started.
        List<String> again = startedActivities();
        assertEquals(1, again.size());
        assertEquals(CaptureActivity.class.getName(), again.get(0));
    }

    @Test
    public void robotPanelFollowsTheBaseAndNotConnectedOpensTheWalkthrough() {
        HomeScreenFragment home = openHome();
        View notConnected = home.requireView().findViewById(R.id.view_robot_not_connected);
        assertEquals(View.VISIBLE, notConnected.getVisibility());

        // An active, tracking base at battery 20 with no adapter.
        postBase(base(true, true, 20, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, notConnected.getVisibility());
        // a base at 20% shows the panel's battery and its low-battery background
        assertEquals(View.VISIBLE, home.requireView().findViewById(R.id.base_battery_view).getVisibility());
        assertEquals(View.VISIBLE, home.requireView().findViewById(R.id.view_bg_image_robot).getVisibility());

        // An inactive base with no battery or adapter brings the not-connected view back.
        postBase(base(false, false, null, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, notConnected.getVisibility());
        click(home, R.id.view_robot_not_connected);
        Intent walkthrough = shadowOf(main).getNextStartedActivity();
        assertEquals(OnboardingRobotActivity.class.getName(), walkthrough.getComponent().getClassName());
        // The getter's default is true, so the assertion fails both when the extra is missing and
        // when it is true.
        assertFalse(walkthrough.getBooleanExtra(OnboardingRobotActivity.extraFirstIntro, true));
    }

    @Test
    public void liveStreamAppFirstShowsOnboardingThenTheWarningThenTheStorePage() {
        HomeScreenFragment home = openHome();
        // a Gen4 base, tracking, plugged in over USB
        robot = new RobotStandIn("MELVOFEN 1234").addMarker(0, 1, 70);
        robot.irTracking = true;
        RobotOverUsb.attach(robot, "g4", controller);
        assertTrue("linked and tracking", await(() -> DeviceStateStore.getInstance().state.getValue().isTracking));
        click(home, R.id.img_zoom);
        // Only the onboarding activity starts, and its mode is LIVESTREAMING. The live-stream app
        // itself is not opened yet.
        assertEquals(List.of(OnboardingVideoActivity.class.getName()), startedActivities());
        assertEquals(OnboardingVideoBaseFragment.OnboardingVideoMode.LIVESTREAMING, OnboardingVideoBaseFragment.defaultMode);

        // back from the onboarding: the warning
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment warning = main.getSupportFragmentManager().findFragmentByTag(LivestreamWarningFragment.class.getName());
        assertNotNull(warning);
        warning.requireView().findViewById(R.id.btn_go_livestreaming_warn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // idle() runs only work that is already due, while idleFor moves the clock one second
        // ahead. Delayed posts after the warning's button therefore also run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(main.getSupportFragmentManager().findFragmentByTag(LivestreamWarningFragment.class.getName()));
        // Zoom is not installed: its store page
        assertEquals(List.of("android.intent.action.VIEW https://play.google.com/store/apps/details?id=us.zoom.videomeetings"),
                startedActivities());
    }

    @Test
    public void laterClicksOpenTheInstalledAppAndTheWarningCanBeTurnedOff() {
        // The package gets a launcher activity so the app can find and start it.
        // first_click_livestreaming_key is written true, after which the first click shows the
        // warning instead of starting the onboarding.
        installWithLauncher("us.zoom.videomeetings");
        postBase(base(true, true, 80, true));
        HomeScreenFragment home = openHome();
        home.getViewModel().getPrefs().edit().putBoolean(main.getString(R.string.first_click_livestreaming_key), true).commit();

        click(home, R.id.img_zoom);
        assertTrue(startedActivities().isEmpty());
        Fragment warning = main.getSupportFragmentManager().findFragmentByTag(LivestreamWarningFragment.class.getName());
        // Do-not-show is clicked before the go button, so the choice is stored before the app
        // launches.
        warning.requireView().findViewById(R.id.text_do_not_show_livestreaming_warn).performClick();
        warning.requireView().findViewById(R.id.btn_go_livestreaming_warn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("us.zoom.videomeetings.Main"), startedActivities());

        // the warning was turned off: the next click opens the app at once
        click(home, R.id.img_last_live_stream_app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(main.getSupportFragmentManager().findFragmentByTag(LivestreamWarningFragment.class.getName()));
        assertEquals(List.of("us.zoom.videomeetings.Main"), startedActivities());
    }

    @Test
    public void liveStreamNeedsATrackingBase() {
        // This base is active but not tracking. Clicking the app icon must start nothing and add
        // no warning.
        postBase(base(true, false, 80, true));
        HomeScreenFragment home = openHome();
        click(home, R.id.img_zoom);
        assertTrue(startedActivities().isEmpty());
        assertNull(main.getSupportFragmentManager().findFragmentByTag(LivestreamWarningFragment.class.getName()));
    }

    private static void installWithLauncher(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // The launcher activity is named by appending ".Main" to the package name, which is the
        // class name the other tests expect to see started.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Any exception thrown while adding the MAIN/LAUNCHER filter becomes an AssertionError, so
        // a setup fault fails the test at once.
        try {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
