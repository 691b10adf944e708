package com.melvofen.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.robot.RobotOverBluetooth.await;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.R;
import com.melvofen.android.swivlconnect.device.DectMode;
import com.melvofen.android.swivlconnect.device.MelvofenGeneration;
import com.melvofen.android.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import app.device.monitor.DeviceEventHandler;
import app.devicestate.DeviceStateStore;
import app.settings2.MainSettingsFragment;
import app.settings2.SettingsElement;
import standin.robot.RobotOverBluetooth;
import standin.robot.RobotStandIn;

/** Settings > link: with a link on the base's USB-A port, wireless mode reaches the link and comes back in its DECT config. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LinkConfigurationTest {
    private RobotStandIn robot;

    @After
    public void unlink() {
        RobotOverBluetooth.detach(robot);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wirelessModeReachesTheLink() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        RobotOverBluetooth.enableBluetooth();
        MelvofenCapture.getInstance().enabled = true;
        Intent intent = new Intent(context, MainActivity.class).putExtra("EXTRA_START_ITEM", 3);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        robot = new RobotStandIn("MELVOFEN 1234").addMarker(0, 1, 70);
        robot.linkConnected = true;
        RobotOverBluetooth.attach(robot);
        DeviceStateStore store = DeviceStateStore.getInstance();
        assertTrue("robot active", await(() -> store.state.getValue().isActive));
        DeviceEventHandler.currentDevice.generation = MelvofenGeneration.MELVOFEN_G4;
        store.refresh();
        assertTrue("the link is seen", await(() -> store.linkState.getValue() != null
                && store.linkState.getValue().isConnected && store.linkState.getValue().dectMode == DectMode.FP_MODE));

        idle();
        MainSettingsFragment settings = (MainSettingsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MainSettingsFragment.class.getName());
        MainSettingsFragment.applySettingChange(settings, SettingsElement.MELVOFEN_LINK, null);
        idle();
        MelvofenLinkConfigurationFragment link = (MelvofenLinkConfigurationFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MelvofenLinkConfigurationFragment.TAG);
        View view = link.requireView();
        assertTrue(((RadioButton) view.findViewById(R.id.checkbox_mic_marker)).isChecked());

        view.findViewById(R.id.view_wireless_click).performClick();
        assertTrue("wireless reaches the link", await(() -> robot.linkDectMode == DectMode.PP_MODE.ordinal()));
        assertTrue("and comes back in the app's state", await(() -> store.linkState.getValue().dectMode == DectMode.PP_MODE));
        idle();
        assertTrue(((RadioButton) view.findViewById(R.id.checkbox_wireless)).isChecked());
        assertEquals(View.GONE, view.findViewById(R.id.progress_bar).getVisibility());
    }
}
