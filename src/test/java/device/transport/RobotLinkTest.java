/*
 * Drives the robot base over the app's Bluetooth link from start to finish. It turns Bluetooth on,
 * starts MainActivity on start item 1 and attaches a RobotStandIn with two markers. It then polls
 * DeviceStateStore through await until the base shows as connected. The device that
 * DeviceEventHandler holds is checked against what the robot sent. A tracking request has to reach
 * the robot and come back in the state, and a disconnect from the robot's side has to clear both
 * the device and the store.
 */
package device.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.robot.RobotOverBluetooth.await;

import android.content.Intent;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.swivlconnect.device.MelvofenDevice;
import com.melvofen.android.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import app.device.monitor.DeviceEventHandler;
import app.devicestate.BaseInfo;
import app.devicestate.DeviceStateStore;
import standin.robot.RobotOverBluetooth;
import standin.robot.RobotStandIn;

/** The robot base over the app's Bluetooth link: connect, a command and its echo in the state, disconnect. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RobotLinkTest {

    @Test
    public void robotConnectsTakesTrackingCommandAndDisconnects() throws Exception {
        RobotOverBluetooth.enableBluetooth();
        // Set before the activity is built, as StartActivity does once the app is set up.
        MelvofenCapture.getInstance().enabled = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_START_ITEM", 1);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The second marker's middle argument, 5, is the colour ordinal checked further down.
        RobotStandIn robot = new RobotStandIn("MELVOFEN 1234").addMarker(0, 2, 70).addMarker(3, 5, 40);
        RobotOverBluetooth.attach(robot);
        DeviceStateStore store = DeviceStateStore.getInstance();

        // await returns false if the condition never holds in time; assertTrue then reports the
        // message.
        assertTrue("base shown active with its battery and markers", await(() -> {
            BaseInfo s = store.state.getValue();
            return s.isActive && Integer.valueOf(80).equals(s.baseBattery)
                    && store.markers.getValue() != null && store.markers.getValue().size() == 2;
        }));
        // Read only after the wait, once the link is up and the handler holds this device.
        MelvofenDevice device = DeviceEventHandler.currentDevice;
        assertEquals("MELVOFEN 1234", device.deviceId);
        assertEquals("FW 12.2.7", store.state.getValue().baseFirmwareVersion);
        assertEquals(5, store.markers.getValue().get(1).color.ordinal());
        assertTrue("the app asked for the extended state", robot.awaitOpcode(0x82, 5000));

        // the robot settings' tracking switch asks the device for IR tracking
        device.setRequestedIrTracking(true);
        // Checks the flag on the robot and the flag in the store, so the command must make the
        // full round trip.
        assertTrue("tracking reaches the robot and comes back in its state",
                await(() -> robot.irTracking && store.state.getValue().isTracking));

        robot.disconnect();
        // Both the device flag and the store must drop.
        assertTrue("disconnect is seen", await(() -> !device.connected && !store.state.getValue().isActive));
        assertFalse(DeviceEventHandler.currentDevice.connected);
    }
}
