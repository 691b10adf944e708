/*
 * Links a robot with a "g4" base whose DECT flash always fails, accepts the offered base update
 * and waits for the error dialog. It then checks that the transfer was started more than once,
 * that no image block was kept, and that no success was confirmed.
 */
package app.firmware;

import static org.junit.Assert.assertTrue;
import static standin.robot.RobotOverBluetooth.await;

import androidx.fragment.app.DialogFragment;

import com.melvofen.android.R;
import com.melvofen.android.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import app.device.monitor.DeviceEventHandler;
import standin.robot.RobotOverBluetooth;
import standin.robot.RobotStandIn;

/** A Gen4 base whose DECT flash answers errors: the app restarts the DECT transfer, then gives up and shows the failure. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BaseDectFlashErrorTest {
    private RobotStandIn robot;

    @After
    public void unlink() {
        RobotOverBluetooth.detach(robot);
    }

    @Test
    public void dectFlashErrorsRestartTheTransferThenShowTheFailure() throws Exception {
        robot = new RobotStandIn("MELVOFEN 1234").addMarker(0, 1, 70);
        robot.dectFirmware = new int[]{2, 9, 0};
        robot.flashFails = true;
        // The DECT firmware value and the failing flash are set before linking, so the update
        // offer is made from that state.
        MainActivity activity = BaseFirmwareUpdateTest.linked(robot, "g4");

        assertTrue("update offered", await(() -> BaseFirmwareUpdateTest.shown(activity, "BaseUpdateWarningDialog") != null));
        ((DialogFragment) BaseFirmwareUpdateTest.shown(activity, "BaseUpdateWarningDialog")).getDialog().findViewById(R.id.btn_positive).performClick();

        assertTrue("failure shown", await(() -> BaseFirmwareUpdateTest.shown(activity, "errorDialog") != null));
        // The robot's received commands and image are read while holding its lock.
        synchronized (robot) {
            // At least two 0xB5 commands show the transfer was started again before the app gave
            // up.
            assertTrue("transfer restarted before giving up", robot.received.stream().filter(op -> op == 0xB5).count() >= 2);
            assertTrue("no block kept", robot.dectImage.size() == 0);
        }
        // The base was not confirmed and no success dialog is shown alongside the error.
        assertTrue(!UpdateManager.baseConfirmed && BaseFirmwareUpdateTest.shown(activity, FwUpdateSuccessfulDialogFragment.Companion.getTAG()) == null);
        assertTrue("the updater stopped", !DeviceEventHandler.currentDevice.baseDectUpdater.isUpdating());
    }
}
