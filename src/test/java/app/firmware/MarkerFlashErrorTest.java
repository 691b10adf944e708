/*
 * Puts a docked boot-mode marker whose flashing fails onto a Bluetooth link to MainActivity, and
 * checks that the app ends on the error dialog with its update state cleared and the marker still
 * in boot mode. The RobotStandIn is fully configured before linked() is called. The test then
 * polls with await until the dialog appears. The @After detaches the robot even when an assertion
 * fails.
 */
package app.firmware;

import static org.junit.Assert.assertTrue;
import static standin.robot.RobotOverBluetooth.await;

import com.melvofen.android.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import app.device.monitor.DeviceEventHandler;
import standin.robot.RobotOverBluetooth;
import standin.robot.RobotStandIn;

/** A docked marker whose flash answers errors: the app gives up after its restarts and shows the failure. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MarkerFlashErrorTest {
    private RobotStandIn robot;

    @After
    public void unlink() {
        RobotOverBluetooth.detach(robot);
    }

    @Test
    public void markerFlashErrorsEndInTheFailureDialogAndTheMarkerIsNotRun() {
        robot = new RobotStandIn("MELVOFEN 1234").addMarker(0, 1, 70);
        robot.markers[0].gen = 2;
        robot.markers[0].firmware = new int[]{2, 6};
        robot.markers[0].bootMode = true;
        robot.flashFails = true;
        MainActivity activity = BaseFirmwareUpdateTest.linked(robot);

        assertTrue("failure shown", await(() -> BaseFirmwareUpdateTest.shown(activity, "errorDialog") != null));
        // Reads the robot's received list and marker state while holding its monitor, the same
        // lock these tests take whenever they touch the robot's fields. The checks therefore see
        // one consistent snapshot.
        synchronized (robot) {
            assertTrue("started", robot.received.contains(0xA2));
            assertTrue("never run", !robot.received.contains(0xA4) && !robot.received.contains(0xA5) && robot.markers[0].bootMode);
        }
        // All three UpdateManager statics must be back at rest, so a later update in the same
        // process starts from idle.
        assertTrue(UpdateManager.updateState == 0 && UpdateManager.pendingMarker == null && UpdateManager.updatedTypes.isEmpty());
        assertTrue("the updater is idle again", !DeviceEventHandler.currentDevice.markers[0].isUpdating());
    }
}
