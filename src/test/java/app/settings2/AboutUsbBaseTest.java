/*
 * Links a robot through RobotOverUsb with the argument "g4" and waits until the current BaseInfo
 * in DeviceStateStore is active and of generation MELVOFEN_G4. It then opens About from the
 * Settings tab. The robot row must read "CX Series" at once. The base row's "FW 12.2.7" and the
 * primary marker's "8.13" are polled until they appear.
 */
package app.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.robot.RobotOverBluetooth.await;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.widget.TextView;

import app.devicestate.BaseInfo;
import app.devicestate.DeviceStateStore;
import app.settings.AboutFragment;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.swivlconnect.device.MelvofenGeneration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import standin.robot.RobotOverBluetooth;
import standin.robot.RobotOverUsb;
import standin.robot.RobotStandIn;

/** A Gen4 base plugged into the phone's USB port links through the app's USB code: About names its series and shows its versions. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AboutUsbBaseTest {
    private RobotStandIn robot;

    @After
    public void unlink() {
        // Teardown detaches through RobotOverBluetooth even though this robot was attached through
        // RobotOverUsb.
        RobotOverBluetooth.detach(robot);
    }

    @Test
    public void gen4PluggedInOverUsbShowsInAboutWithItsVersions() {
        Context context = RuntimeEnvironment.getApplication();
        // Registers camera "0" with default characteristics before the Settings tab opens, as the
        // other settings tests do.
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        MelvofenCapture.getInstance().enabled = true;
        MainSettingsFragment settings = MainSettingsFragmentTest.openSettings();
        robot = new RobotStandIn("MELVOFEN 1234").addMarker(0, 1, 70);
        RobotOverUsb.attach(robot, "g4", null);
        assertTrue("a Gen4, active", await(() -> {
            // The store's current value is read afresh on each poll, so the check passes once the
            // USB link has published an active Gen4 state.
            BaseInfo base = DeviceStateStore.getInstance().state.getValue();
            return base.isActive && base.generation == MelvofenGeneration.MELVOFEN_G4;
        }));

        settings.binding.spaceAbout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AboutFragment about = (AboutFragment) settings.getChildFragmentManager().findFragmentByTag(AboutFragment.TAG);
        // Read once, without await: the series name is expected to be in place as soon as About is
        // shown after the idle.
        assertEquals("CX Series", about.binding.itemRobot.versionSettingsItem.getText().toString());
        // contentEquals compares the CharSequence from getText directly, and both version texts
        // must match in the same poll for await to succeed.
        assertTrue("the base's and the primary marker's firmware", await(() ->
                "FW 12.2.7".contentEquals(((TextView) about.binding.itemBase.versionSettingsItem).getText())
                        && "8.13".contentEquals(((TextView) about.binding.itemPrimaryMarker.versionSettingsItem).getText())));
    }
}
