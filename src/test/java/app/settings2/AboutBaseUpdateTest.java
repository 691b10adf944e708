/*
 * Follows About's base row through a firmware update against a robot linked over Bluetooth. A
 * camera is registered and capture enabled, the Settings tab is opened, and then a robot with
 * firmware {200, 2, 5} and text "FW 5.2.200" is attached. The test waits until the device is
 * active and UpdateManager knows a generation. It then expects the base row to show its arrow.
 * Clicking the row opens the firmware page, whose Update button must make the robot receive both
 * 0xB4 and 0xAB and close the page.
 */
package app.settings2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.robot.RobotOverBluetooth.await;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.device.monitor.DeviceEventHandler;
import app.firmware.UpdateManager;
import app.settings.AboutFragment;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import standin.robot.RobotOverBluetooth;
import standin.robot.RobotStandIn;

/** About's base row, for a connected base older than the app's image: its firmware page, whose Update starts the flash. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AboutBaseUpdateTest {
    private RobotStandIn robot;

    @After
    public void unlink() {
        // Detaching after every test keeps the robot attached here from staying linked into the
        // next test.
        RobotOverBluetooth.detach(robot);
    }

    @Test
    public void baseRowOpensTheFirmwarePageWhoseUpdateFlashesTheBase() {
        Context context = RuntimeEnvironment.getApplication();
        // Registers camera "0" with default characteristics, as each settings test does before the
        // main screen opens.
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        RobotOverBluetooth.enableBluetooth();
        MelvofenCapture.getInstance().enabled = true;
        MainSettingsFragment settings = MainSettingsFragmentTest.openSettings();
        robot = new RobotStandIn("MELVOFEN 1234").addMarker(0, 1, 70);
        robot.firmware = new int[]{200, 2, 5};
        robot.firmwareText = "FW 5.2.200";
        RobotOverBluetooth.attach(robot);
        // The link comes up asynchronously, so both conditions are polled; await returns false if
        // they never hold, and assertTrue turns that into a failure here rather than at a later
        // lookup.
        assertTrue(await(() -> DeviceEventHandler.currentDevice.active && UpdateManager.generation != null));

        settings.binding.spaceAbout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AboutFragment about = (AboutFragment) settings.getChildFragmentManager().findFragmentByTag(AboutFragment.TAG);
        // The arrow may appear only after the versions are compared, so its visibility is polled
        // rather than read once.
        assertTrue("the row shows the update", await(() -> about.binding.itemBase.imgArrow.getVisibility() == View.VISIBLE));
        about.binding.itemBase.root.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The firmware page is tagged with the text of the melvofen_firmware string, so it is
        // found by that text rather than by a TAG constant.
        Fragment page = about.getChildFragmentManager().findFragmentByTag(context.getString(R.string.melvofen_firmware));
        page.requireView().findViewById(R.id.btn_update).performClick();

        assertTrue("the base goes to its bootloader and gets the image", await(() -> {
            // The received list is read while holding the robot's lock, the same object the test
            // synchronizes on while polling.
            synchronized (robot) { return robot.received.contains(0xB4) && robot.received.contains(0xAB); }
        }));
        // Checked only after both bytes have arrived, by which point the page is expected to have
        // been removed.
        assertTrue("the page closed", !page.isAdded());
    }
}
