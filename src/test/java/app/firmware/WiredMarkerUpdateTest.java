/*
 * Links a Gen4 base first, then docks an older boot-mode marker on its wire. The test checks that
 * the app writes the Gen4 marker image, then the marker DECT image, then shows the success dialog
 * and takes the marker out of boot mode. Robot fields are changed and read under the robot's
 * monitor because the app acts on them while await polls. The expected bytes are read from the
 * app's own asset files, so the test follows whichever images ship with it.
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

/** A Gen4 base with an older Gen4 marker docked on its wire: the app flashes it as the wire marker (raw offsets), then its older DECT, then shows the success. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WiredMarkerUpdateTest {
    private RobotStandIn robot;

    @After
    public void unlink() {
        RobotOverBluetooth.detach(robot);
    }

    @Test
    public void markerDockedOnAGen4BaseGetsTheGen4ImageThenItsDect() throws Exception {
        robot = new RobotStandIn("MELVOFEN 1234");
        MainActivity activity = BaseFirmwareUpdateTest.linked(robot, "g4");
        // then the marker is docked
        synchronized (robot) {
            robot.addMarker(0, 1, 70).markers[0].firmware = new int[]{10, 8};
            robot.markers[0].bootMode = true;
            robot.wiredMarker = 0;
        }
        assertTrue("checked", await(() -> UpdateManager.currentMarker != null));
        // The marker DECT version is set only once UpdateManager has picked up the marker, so the
        // app learns it from a later report.
        synchronized (robot) { robot.markerDectFirmware = new int[]{1, 9, 0}; }

        byte[] image, dfw;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("fw/marker/gen4_marker_fw_8.13.bin");
             InputStream d = RuntimeEnvironment.getApplication().getAssets().open("fw/marker/marker_dect_0.9.2.dfw")) {
            image = in.readAllBytes();
            dfw = d.readAllBytes();
        }
        // the DECT version comes with the base's next report: during the image's flash or after it
        assertTrue("DECT flashed", await(() -> { synchronized (robot) { return robot.markerDectImage.size() == dfw.length - 40; } }));
        assertTrue("told", await(() -> UpdateManager.updateState == 0
                && BaseFirmwareUpdateTest.shown(activity, FwUpdateSuccessfulDialogFragment.Companion.getTAG()) != null));
        synchronized (robot) {
            assertArrayEquals("the marker holds the Gen4 image", image, robot.markers[0].image.toByteArray());
            // This is an ordering check. The first 0xB7 the robot received must come after the
            // last 0xA3 it received.
            assertTrue("then its DECT", robot.received.indexOf(0xB7) > robot.received.lastIndexOf(0xA3));
            assertArrayEquals(Arrays.copyOfRange(dfw, 40, dfw.length), robot.markerDectImage.toByteArray());
        }
        // Boot mode is cleared only after both flashes, so this is awaited on its own after the
        // success dialog.
        assertTrue("then run", await(() -> { synchronized (robot) { return !robot.markers[0].bootMode; } }));
        assertTrue(UpdateManager.updateState == 0 && UpdateManager.pendingMarker == null && UpdateManager.updatedTypes.isEmpty());
    }
}
