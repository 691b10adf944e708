/*
 * Drives a Gen4 base, plugged in over USB, through a DECT update. The robot reports older DECT
 * firmware, the test accepts the update dialog and waits for the success dialog, then compares
 * what the robot stored with the bundled .dfw asset. Linking and dialog lookup come from
 * BaseFirmwareUpdateTest, and the @After hook detaches the robot so the next test starts unlinked.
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.InputStream;
import java.util.Arrays;

import standin.robot.RobotOverBluetooth;
import standin.robot.RobotStandIn;

/** A Gen4 base whose DECT firmware is older than the app's: the update dialog, the DECT blocks over the robot link, the success dialog. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BaseDectUpdateTest {
    private RobotStandIn robot;

    @After
    public void unlink() {
        RobotOverBluetooth.detach(robot);
    }

    @Test
    public void olderDectIsOfferedAndFlashedBlockByBlock() throws Exception {
        robot = new RobotStandIn("MELVOFEN 1234").addMarker(0, 1, 70);
        // These three version bytes must be judged older than the app's own DECT image, or no
        // update dialog appears and the first await fails.
        robot.dectFirmware = new int[]{2, 9, 0};
        MainActivity activity = BaseFirmwareUpdateTest.linked(robot, "g4");

        assertTrue("update offered", await(() -> BaseFirmwareUpdateTest.shown(activity, "BaseUpdateWarningDialog") != null));
        ((DialogFragment) BaseFirmwareUpdateTest.shown(activity, "BaseUpdateWarningDialog")).getDialog().findViewById(R.id.btn_positive).performClick();

        assertTrue("flashed and told", await(() -> BaseFirmwareUpdateTest.shown(activity, FwUpdateSuccessfulDialogFragment.Companion.getTAG()) != null));
        byte[] dfw;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("fw/dect/gen4_dect_fw_0.10.2.dfw")) {
            dfw = in.readAllBytes();
        }
        synchronized (robot) {
            assertTrue(robot.received.contains(0xB5));
            // The comparison drops the file's 40-byte header: a 1,000-byte .dfw must leave exactly
            // 960 bytes in dectImage, in file order.
            assertArrayEquals("the blocks after the 40-byte header, in order", Arrays.copyOfRange(dfw, 40, dfw.length), robot.dectImage.toByteArray());
        }
        // Boolean.FALSE.equals also fails on a missing map entry, so the updater must have
        // recorded DECT as not needed rather than only removed it.
        assertTrue(!UpdateManager.baseConfirmed && UpdateManager.updateState == 0
                && Boolean.FALSE.equals(UpdateManager.updateNeeded.get(FirmwareType.DECT)));
    }
}
