/*
 * Covers the marker firmware flash through the base over Bluetooth. In the first test a G2 marker
 * sits in its bootloader with older firmware before linking. The app flashes the bundled marker
 * image on its own, runs it and reports progress, with no dialog to accept. The second test docks
 * the marker in its bootloader only after it is in use, and checks just that the flash starts.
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
import java.util.ArrayList;
import java.util.List;

import app.device.monitor.DeviceEventHandler;
import standin.robot.RobotOverBluetooth;
import standin.robot.RobotStandIn;

/** A marker docked in its bootloader with older firmware: the app flashes it through the base on its own. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MarkerFirmwareUpdateTest {
    private RobotStandIn robot;

    @After
    public void unlink() {
        RobotOverBluetooth.detach(robot);
    }

    @Test
    public void dockedOldMarkerIsFlashedWithTheAppsImageAndRun() throws Exception {
        robot = new RobotStandIn("MELVOFEN 1234").addMarker(0, 1, 70);
        robot.markers[0].gen = 2;
        // Two bytes, low first, read 6.2, below the 6.8 of the marker_fw asset.
        robot.markers[0].firmware = new int[]{2, 6};
        robot.markers[0].bootMode = true;
        List<Integer> progress = new ArrayList<>();
        // Registered before linking, so progress values from the first chunk on are collected;
        // null values are skipped.
        UpdateManager.progress.observeForever(v -> { if (v != null) progress.add(v); });
        MainActivity activity = BaseFirmwareUpdateTest.linked(robot);

        // 24-byte chunks, each answered by the marker's flash state: longer than one wait
        assertTrue("flashed and told", await(() -> BaseFirmwareUpdateTest.shown(activity, FwUpdateSuccessfulDialogFragment.Companion.getTAG()) != null)
                || await(() -> BaseFirmwareUpdateTest.shown(activity, FwUpdateSuccessfulDialogFragment.Companion.getTAG()) != null)
                || await(() -> BaseFirmwareUpdateTest.shown(activity, FwUpdateSuccessfulDialogFragment.Companion.getTAG()) != null));
        byte[] image;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("fw/marker/marker_fw_6.8.bin")) {
            image = in.readAllBytes();
        }
        synchronized (robot) {
            assertArrayEquals("the marker holds the app's image", image, robot.markers[0].image.toByteArray());
            assertTrue("started and sent", robot.received.contains(0xA2) && robot.received.contains(0xA3));
        }
        // The run is awaited on its own after the success dialog, and the marker must also have
        // left its bootloader.
        assertTrue("then run", await(() -> { synchronized (robot) { return robot.received.contains(0xA4) && !robot.markers[0].bootMode; } }));
        // A value strictly between 0 and 100 shows that an intermediate step was published, not
        // just the start and the end.
        assertTrue("progress went up: " + progress, progress.stream().anyMatch(v -> v > 0 && v < 100));
        assertTrue(UpdateManager.updateState == 0 && UpdateManager.pendingMarker == null);
    }

    /** A G2 base's marker, in use when linked, is docked in its bootloader with older firmware: the app starts its flash on its own. */
    @Test
    public void markerDockedAfterTheLinkIsFlashed() {
        robot = new RobotStandIn("MELVOFEN 1234").addMarker(0, 1, 70);
        robot.markers[0].gen = 2;
        BaseFirmwareUpdateTest.linked(robot);
        // The changes below are made only once the app shows marker 0 as active, so they play a
        // marker docked after the link.
        assertTrue("marker in use", await(() -> DeviceEventHandler.currentDevice.getMarker(0).active));
        synchronized (robot) {
            robot.markers[0].firmware = new int[]{2, 6};
            robot.markers[0].bootMode = true;
        }
        // Only the start of the flash is checked; 0xA2 and 0xA3 together mark it, as in the first
        // test's "started and sent" check.
        assertTrue("flash started", await(() -> { synchronized (robot) { return robot.received.contains(0xA2) && robot.received.contains(0xA3); } }));
    }
}
