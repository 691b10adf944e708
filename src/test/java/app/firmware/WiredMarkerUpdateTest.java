package app.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static standin.robot.RobotOverBluetooth.await;

import com.melvofen.android.swivlconnect.device.MelvofenGeneration;
import com.melvofen.android.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.InputStream;
import java.util.Arrays;

import app.device.monitor.DeviceEventHandler;
import standin.robot.RobotOverBluetooth;
import standin.robot.RobotStandIn;

/** A Gen4 base with an older Gen4 marker docked on its wire: the app flashes it as the wire marker (raw offsets), then its older DECT, then shows one success. */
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
        MainActivity activity = BaseFirmwareUpdateTest.linked(robot);
        // a Gen4 base (over Bluetooth the link tags every base G2); then the marker is docked
        DeviceEventHandler.currentDevice.generation = MelvofenGeneration.MELVOFEN_G4;
        synchronized (robot) {
            robot.addMarker(0, 1, 70).markers[0].firmware = new int[]{10, 8};
            robot.markers[0].bootMode = true;
            robot.wiredMarker = 0;
        }
        assertTrue("checked", await(() -> UpdateManager.currentMarker != null));
        synchronized (robot) { robot.markerDectFirmware = new int[]{1, 9, 0}; }

        // 24-byte chunks, each answered by the marker's wire state: longer than one wait
        assertTrue("flashed and told", await(() -> BaseFirmwareUpdateTest.shown(activity, FwUpdateSuccessfulDialogFragment.Companion.getTAG()) != null)
                || await(() -> BaseFirmwareUpdateTest.shown(activity, FwUpdateSuccessfulDialogFragment.Companion.getTAG()) != null));
        byte[] image, dfw;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("fw/marker/gen4_marker_fw_8.13.bin");
             InputStream d = RuntimeEnvironment.getApplication().getAssets().open("fw/marker/marker_dect_0.9.2.dfw")) {
            image = in.readAllBytes();
            dfw = d.readAllBytes();
        }
        synchronized (robot) {
            assertArrayEquals("the marker holds the Gen4 image", image, robot.markers[0].image.toByteArray());
            assertTrue("then its DECT", robot.received.indexOf(0xB7) > robot.received.lastIndexOf(0xA3));
            assertArrayEquals(Arrays.copyOfRange(dfw, 40, dfw.length), robot.markerDectImage.toByteArray());
        }
        assertTrue("then run", await(() -> { synchronized (robot) { return !robot.markers[0].bootMode; } }));
        assertTrue(UpdateManager.updateState == 0 && UpdateManager.pendingMarker == null && UpdateManager.updatedTypes.isEmpty());
    }
}
