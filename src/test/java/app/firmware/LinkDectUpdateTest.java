/*
 * Plays a link being plugged into a Gen4 base after the app has activated it. The robot reports
 * older link DECT firmware, the test waits for the link update dialog, lets its 200 ms delay pass
 * and waits for the success dialog. It then compares the DECT blocks the robot stored with the
 * bundled .dfw asset, and checks that the app reports the new version.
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

/** A link whose DECT firmware is older than the app's: the update dialog, the DECT blocks through the bridge, the success dialog. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LinkDectUpdateTest {
    private RobotStandIn robot;

    @After
    public void unlink() {
        RobotOverBluetooth.detach(robot);
    }

    @Test
    public void olderLinkDectIsFlashedBlockByBlock() throws Exception {
        robot = new RobotStandIn("MELVOFEN 1234").addMarker(0, 1, 70);
        MainActivity activity = BaseFirmwareUpdateTest.linked(robot, "g4");
        // The link is connected only after the app has both activated the base and learned its
        // bootMode.
        assertTrue(await(() -> DeviceEventHandler.currentDevice.active && DeviceEventHandler.currentDevice.bootMode != null));
        // then the link is plugged in
        synchronized (robot) { robot.linkDectFirmware = new int[]{1, 9, 0}; robot.linkConnected = true; }

        assertTrue("update dialog", await(() -> LinkUpdateDialogFragment.Companion.find(activity.getSupportFragmentManager()) != null));
        // the update starts 200 ms after its dialog
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue("flashed and told", await(() -> {
            FwUpdateSuccessfulDialogFragment done = FwUpdateSuccessfulDialogFragment.Companion.find(activity.getSupportFragmentManager());
            // find can return a fragment that is not yet added, so one that is not added does not
            // count as shown.
            return done != null && done.isAdded();
        }));
        byte[] dfw;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("fw/link/Link_Dect_000902.dfw")) {
            dfw = in.readAllBytes();
        }
        synchronized (robot) {
            // The 40-byte header is not sent: a .dfw of N bytes must have left N − 40 bytes in
            // linkDectImage.
            assertArrayEquals("the blocks after the 40-byte header, in order", Arrays.copyOfRange(dfw, 40, dfw.length), robot.linkDectImage.toByteArray());
        }
        // Read low byte first, {2, 9, 0} is 0.9.2, which matches the 000902 asset name and is one
        // above the {1, 9, 0} the robot started with.
        assertArrayEquals("the app sees the new version", new byte[]{2, 9, 0}, DeviceEventHandler.currentDevice.linkDectImage);
    }
}
