/*
 * Plays a link plugged into an active Gen4 base with older link firmware. The test waits for the
 * link update dialog, lets its 200 ms delay pass and waits for the success dialog. It then checks
 * that the robot got 0xFA, left the link bootloader and runs the new version, that it received the
 * whole bundled image, and that the app reports the new version.
 */
package app.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.robot.RobotOverBluetooth.await;

import android.os.Looper;

import com.melvofen.android.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;

import app.device.monitor.DeviceEventHandler;
import standin.robot.RobotOverBluetooth;
import standin.robot.RobotStandIn;

/** A link on a Gen4 base reporting firmware older than the app's: the update dialog, the image through the bridge, the success dialog, the link back on the new version. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LinkUpdateTest {
    private RobotStandIn robot;

    @After
    public void unlink() {
        RobotOverBluetooth.detach(robot);
    }

    @Test
    public void olderLinkIsFlashedThroughTheBase() throws Exception {
        robot = new RobotStandIn("MELVOFEN 1234").addMarker(0, 1, 70);
        MainActivity activity = BaseFirmwareUpdateTest.linked(robot, "g4");
        assertTrue(await(() -> DeviceEventHandler.currentDevice.active && DeviceEventHandler.currentDevice.bootMode != null));
        // then the link is plugged in
        synchronized (robot) { robot.linkFirmware = new int[]{15, 1, 1}; robot.linkConnected = true; }

        assertTrue("update dialog", await(() -> LinkUpdateDialogFragment.Companion.find(activity.getSupportFragmentManager()) != null));
        // the update starts 200 ms after its dialog
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue("flashed and told", await(() -> {
            FwUpdateSuccessfulDialogFragment done = FwUpdateSuccessfulDialogFragment.Companion.find(activity.getSupportFragmentManager());
            return done != null && done.isAdded();
        }));
        // The first version byte must move from the 15 the robot started with to 16. Read low byte
        // first, {16, 1, 1} is the 1.1.16 in the asset name Link_APP_010116.
        assertTrue("running the new image", await(() -> robot.received.contains(0xFA)
                && !robot.linkBootMode && robot.linkFirmware[0] == 16));
        byte[] image;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("fw/link/Link_APP_010116.bin")) {
            image = in.readAllBytes();
        }
        synchronized (robot) {
            // Unlike the DECT files, this application image has no header stripped: every byte of
            // the asset must arrive, in order.
            assertArrayEquals("the whole image, in order", image, robot.linkImage.toByteArray());
        }
        // Arrays.equals compares contents, and a null linkImage simply returns false and keeps the
        // await polling.
        assertTrue("the app sees the new version", await(() -> Arrays.equals(DeviceEventHandler.currentDevice.linkImage, new byte[]{16, 1, 1})));
    }
}
