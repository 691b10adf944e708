/*
 * Runs the base flash with the robot set to answer errors. After the update dialog is accepted,
 * the test waits for the error dialog. It then checks from the robot's record that the transfer
 * was begun more than once and never run, and that the base stayed in its bootloader on its old
 * firmware.
 */
package app.firmware;

import static org.junit.Assert.assertArrayEquals;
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

import standin.robot.RobotOverBluetooth;
import standin.robot.RobotStandIn;

/** A base whose flash answers errors: the app restarts the transfer a few times, then shows the failure. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BaseFlashErrorTest {
    private RobotStandIn robot;

    @After
    public void unlink() {
        RobotOverBluetooth.detach(robot);
    }

    @Test
    public void flashErrorsEndInTheFailureDialogAfterRetries() {
        robot = new RobotStandIn("MELVOFEN 1234").addMarker(0, 1, 70);
        robot.firmware = new int[]{200, 2, 5};
        robot.firmwareText = "FW 5.2.200";
        // Set before linking, so the errors are in place before any transfer can begin.
        robot.flashFails = true;
        MainActivity activity = BaseFirmwareUpdateTest.linked(robot);

        assertTrue("update offered", await(() -> BaseFirmwareUpdateTest.shown(activity, "BaseUpdateWarningDialog") != null));
        ((DialogFragment) BaseFirmwareUpdateTest.shown(activity, "BaseUpdateWarningDialog")).getDialog().findViewById(R.id.btn_positive).performClick();

        assertTrue("failure shown", await(() -> BaseFirmwareUpdateTest.shown(activity, "errorDialog") != null));
        java.util.List<Integer> sent;
        // The list is copied under the robot's lock and examined afterwards, so the stream filter
        // and the contains call both see one fixed snapshot.
        synchronized (robot) { sent = new java.util.ArrayList<>(robot.received); }
        // Two or more 0xAB codes count as a restarted transfer; a single one would mean the app
        // gave up at once.
        assertTrue("transfer restarted before giving up", sent.stream().filter(op -> op == 0xAB).count() >= 2);
        assertTrue("never run", !sent.contains(0xAE) && robot.bootMode);
        assertArrayEquals(new int[]{200, 2, 5}, robot.firmware);
        assertTrue(!UpdateManager.baseConfirmed);
    }
}
