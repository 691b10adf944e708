/*
 * Docks a marker with current firmware on a linked Gen4 base, then lowers its DECT version once
 * the app has taken it as current. The test waits for the success dialog and checks that only DECT
 * blocks were sent: the bundled .dfw minus its 40-byte header reached the robot in order, and the
 * marker image code never did. UpdateManager must end idle, with nothing pending or left in
 * updatedTypes.
 */
package app.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static standin.robot.RobotOverBluetooth.await;

import com.melvofen.android.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.InputStream;
import java.util.Arrays;

import standin.robot.RobotOverBluetooth;
import standin.robot.RobotStandIn;

/** A Gen4 marker docked with current firmware but an older DECT: the DECT blocks through the base, then the success dialog. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MarkerDectUpdateTest {
    private RobotStandIn robot;

    @After
    public void unlink() {
        RobotOverBluetooth.detach(robot);
    }

    @Test
    public void dockedMarkerWithOlderDectGetsTheAppsDect() throws Exception {
        robot = new RobotStandIn("MELVOFEN 1234");
        MainActivity activity = BaseFirmwareUpdateTest.linked(robot, "g4");
        // then a marker with current firmware is docked on the base's wire, in its bootloader with its image complete
        synchronized (robot) {
            robot.addMarker(0, 1, 70).markers[0].bootMode = true;
            robot.markers[0].flashState = 2;
            // Index 0 names the marker just added as the one on the wire.
            robot.wiredMarker = 0;
        }
        assertTrue("checked", await(() -> UpdateManager.currentMarker != null));
        // Read low byte first, {1, 9, 0} is 0.9.1, below the 0.9.2 of the marker_dect asset.
        synchronized (robot) { robot.markerDectFirmware = new int[]{1, 9, 0}; }

        assertTrue("flashed and told", await(() -> BaseFirmwareUpdateTest.shown(activity, FwUpdateSuccessfulDialogFragment.Companion.getTAG()) != null));
        byte[] dfw;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("fw/marker/marker_dect_0.9.2.dfw")) {
            dfw = in.readAllBytes();
        }
        synchronized (robot) {
            // 0xA2 is sent in the marker firmware flash tests; here it must be absent, so the
            // marker's own image was left alone.
            assertTrue("no marker image", robot.received.contains(0xB7) && !robot.received.contains(0xA2));
            assertArrayEquals("the blocks after the 40-byte header, in order", Arrays.copyOfRange(dfw, 40, dfw.length), robot.markerDectImage.toByteArray());
        }
        assertTrue(UpdateManager.updateState == 0 && UpdateManager.pendingMarker == null && UpdateManager.updatedTypes.isEmpty());
    }
}
