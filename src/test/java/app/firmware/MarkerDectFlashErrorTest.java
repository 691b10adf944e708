/*
 * Docks a Gen4 marker with current firmware onto the base's wire after linking, then gives it
 * older DECT firmware and turns on flash errors. The test waits for the error dialog and checks
 * from the robot that the transfer was begun at least twice and kept no block. UpdateManager must
 * be back idle with no pending marker and no success dialog, and the device's marker DECT updater
 * must have stopped.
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

/** A marker DECT update whose blocks the base keeps refusing: the transfer restarts, then gives up and shows the failure. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MarkerDectFlashErrorTest {
    private RobotStandIn robot;

    @After
    public void unlink() {
        RobotOverBluetooth.detach(robot);
    }

    @Test
    public void dectFlashErrorsRestartTheTransferThenShowTheFailure() throws Exception {
        robot = new RobotStandIn("MELVOFEN 1234");
        MainActivity activity = BaseFirmwareUpdateTest.linked(robot, "g4");
        // then a marker with current firmware is docked on the base's wire, in its bootloader with its image complete
        synchronized (robot) {
            // addMarker returns the robot, so the chain reaches the new marker at index 0.
            robot.addMarker(0, 1, 70).markers[0].bootMode = true;
            robot.markers[0].flashState = 2;
            robot.wiredMarker = 0;
        }
        // The DECT downgrade and the errors are set only after the app has taken the marker as
        // current.
        assertTrue("checked", await(() -> UpdateManager.currentMarker != null));
        synchronized (robot) { robot.markerDectFirmware = new int[]{1, 9, 0}; robot.flashFails = true; }

        assertTrue("failure shown", await(() -> BaseFirmwareUpdateTest.shown(activity, "errorDialog") != null));
        synchronized (robot) {
            // Two or more 0xB7 codes count as a restarted transfer.
            assertTrue("transfer restarted before giving up", robot.received.stream().filter(op -> op == 0xB7).count() >= 2);
            assertTrue("no block kept", robot.markerDectImage.size() == 0);
        }
        assertTrue(UpdateManager.updateState == 0 && UpdateManager.pendingMarker == null
                && BaseFirmwareUpdateTest.shown(activity, FwUpdateSuccessfulDialogFragment.Companion.getTAG()) == null);
        assertTrue("the updater stopped", !DeviceEventHandler.currentDevice.markerDectUpdater.isUpdating());
    }
}
