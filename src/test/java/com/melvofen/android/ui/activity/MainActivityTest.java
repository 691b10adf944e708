package com.melvofen.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.capture.ui.CaptureActivity;
import com.melvofen.android.swivlconnect.device.MelvofenDevice;

import app.device.monitor.DeviceEventHandler;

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
        for (int tab = 0; tab < tabs.length; tab++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_START_ITEM", tab);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            boolean shown = false;
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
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
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }

        MelvofenDevice device = DeviceEventHandler.currentDevice;
        device.setPrimaryMarker(1);
        device.getMarker(1).onButtonEvent(2, true, false); // button 2 is record, a short press
        shadowOf(Looper.getMainLooper()).idle();
        Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        assertTrue(capture.getBooleanExtra("startCapturing", false));

        // once paused (capture on top) the main screen no longer reacts
        main.pause();
        device.getMarker(1).onButtonEvent(2, true, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
