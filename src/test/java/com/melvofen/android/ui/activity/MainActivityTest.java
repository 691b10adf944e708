/*
 * Builds MainActivity from an intent whose EXTRA_START_ITEM picks the tab, then idles
 * Robolectric's paused main looper by hand after each step. The first test loops over tab indices
 * 0 to 4 and looks for the matching visible fragment. The second presses a marker's record button
 * on the device held in DeviceEventHandler.currentDevice and reads the queue of started
 * activities. The third links a RobotStandIn over Bluetooth and waits on DeviceStateStore's
 * markers before measuring the home robot panel. Process-wide singletons such as MelvofenCapture
 * and DeviceStateStore are set or read directly.
 */
package com.melvofen.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.R;
import com.melvofen.android.capture.ui.CaptureActivity;
import com.melvofen.android.swivlconnect.device.MelvofenDevice;

import app.device.monitor.DeviceEventHandler;
import app.devicestate.DeviceStateStore;
import standin.robot.RobotOverBluetooth;
import standin.robot.RobotStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/** The main screen opens each of its five tabs from EXTRA_START_ITEM (Library, Robot, Home, Settings, Profile). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainActivityTest {

    @Test
    public void eachTabShowsItsFragment() {
        // a phone has a camera: the Settings tab reads its video qualities
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        MelvofenCapture.getInstance().enabled = true;
        String[] tabs = {"LibraryFragment", "RobotListFragment", "HomeScreenFragment", "MainSettingsFragment", "ProfileFragment"};
        // Array position is the tab index, so for example tab 3 must show MainSettingsFragment.
        for (int tab = 0; tab < tabs.length; tab++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_START_ITEM", tab);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            boolean shown = false;
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                // Matching needs both the simple class name and visibility, so a fragment of the
                // right class that is attached but hidden doesn't count.
                shown |= fragment.isVisible() && fragment.getClass().getSimpleName().equals(tabs[tab]);
            }
            assertTrue(tabs[tab] + " is shown for tab " + tab, shown);
        }
    }

    /** The primary marker's record button opens capture, already recording, while the main screen is on top. */
    @Test
    public void recordPressOnPrimaryMarkerOpensCapture() {
        MelvofenCapture.getInstance().enabled = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_START_ITEM", 2);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every start queued while the screen opened, so the next read returns only what
        // the record press starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }

        MelvofenDevice device = DeviceEventHandler.currentDevice;
        // The presses below are sent from marker 1, which is made primary here.
        device.setPrimaryMarker(1);
        device.getMarker(1).onButtonEvent(2, true, false); // button 2 is record, a short press
        shadowOf(Looper.getMainLooper()).idle();
        Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        // The extra asks capture to begin recording as soon as it opens.
        assertTrue(capture.getBooleanExtra("startCapturing", false));

        // once paused (capture on top) the main screen no longer reacts
        main.pause();
        device.getMarker(1).onButtonEvent(2, true, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Null means nothing was started after the pause.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Markers at 25 % and 4 % keep the home robot panel's height: the warning background sits behind the icon, the battery bar under it. */
    @Test
    public void lowMarkersKeepTheRobotPanelsHeight() {
        RobotOverBluetooth.enableBluetooth();
        MelvofenCapture.getInstance().enabled = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_START_ITEM", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        RobotStandIn robot = new RobotStandIn("MELVOFEN 1234").addMarker(0, 2, 60).addMarker(1, 4, 90).addMarker(2, 1, 60);
        RobotOverBluetooth.attach(robot);
        DeviceStateStore store = DeviceStateStore.getInstance();
        assertTrue(RobotOverBluetooth.await(() -> store.markers.getValue() != null && store.markers.getValue().size() == 3));
        View panel = main.findViewById(R.id.robot_panel_view);
        int height = panel.getHeight();

        robot.markers[0].battery = 25;
        robot.markers[1].battery = 4;
        // The filter counts markers at 25 or below, so it reaches 2 only once both lowered markers
        // are reported; a null level is never counted.
        assertTrue(RobotOverBluetooth.await(() -> store.markers.getValue().stream().filter(m -> m.batteryLevel != null && m.batteryLevel <= 25).count() == 2));
        // Advances the paused looper's clock by 100 ms so that delayed work posted after the
        // update also runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals("the panel keeps its height", height, panel.getHeight());
        ViewGroup rows = panel.findViewById(R.id.recycler_markers);
        int backgrounds = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i), icon = row.findViewById(R.id.marker_view), background = row.findViewById(R.id.view_bg_image_marker);
            View battery = row.findViewById(R.id.marker_battery_view);
            // Checked on every row, low or not: the bar is visible with a real height, and no row
            // is taller than the panel was.
            assertTrue("battery bar shown in the panel", battery.isShown() && battery.getHeight() > 0 && row.getHeight() <= height);
            // Rows without the warning background are skipped. The count must end at 2, one for
            // the marker at 25 % and one for the marker at 4 %, so 25 % already counts as low.
            if (!background.isShown()) continue;
            backgrounds++;
            assertEquals("background behind the icon only", icon.getHeight(), background.getHeight());
        }
        assertEquals(2, backgrounds);
        RobotOverBluetooth.detach(robot);
    }
}
