/*
 * Exercises the multi-marker panel that the capture screen opens from its base icon, with a
 * RobotStandIn attached over USB and the main looper paused. One test walks a single flow in
 * order: the first-opening tip, the primary marker's level popup, red for marker 3, marker 3 as
 * primary, then the battery-driven suggestion back to marker 0. Each step relies on the state the
 * one before left. Every change is checked on the robot's fields, then again as it returns through
 * DeviceEventHandler or DeviceStateStore. Timed behaviour is reached with idleFor, which advances
 * the paused looper's clock.
 */
package app.marker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.robot.RobotOverBluetooth.await;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melvofen.android.R;
import com.melvofen.android.capture.ui.CaptureActivity;
import com.melvofen.android.capture.ui.CaptureActivityTest;
import com.melvofen.android.swivlconnect.device.MarkerColor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;

import app.capture.CaptureFragment;
import app.device.monitor.DeviceEventHandler;
import app.devicestate.DeviceStateStore;
import app.devicestate.MarkerInfo;
import priteto.MarkerColorViewHolder;
import priteto.MarkerListAdapter;
import priteto.MarkerPopupController;
import priteto.PriteToFragment;
import standin.robot.RobotOverUsb;
import standin.robot.RobotStandIn;

/** The multi-marker panel as capture opens it (robot panel's base icon), with the robot stand-in linked. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MultiMarkerPanelTest {
    /**
     * CaptureActivityTest is used as a helper here: phone(), openFromHome() and leave() set up and
     * tear down the capture screen.
     */
    private final CaptureActivityTest capture = new CaptureActivityTest();
    private RobotStandIn robot;

    @After
    public void leave() {
        capture.leave();
        // robot is still null when the test failed before creating it; then there is nothing to
        // disconnect.
        if (robot == null) return;
        robot.disconnect();
        // DeviceEventHandler.currentDevice is static, so the next test would inherit a connected
        // device unless this wait sees the disconnect arrive.
        await(() -> !DeviceEventHandler.currentDevice.connected);
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static MarkerInfo marker(int index) {
        for (MarkerInfo m : DeviceStateStore.getInstance().markers.getValue()) if (m.index == index) return m;
        return null;
    }

    /** Tips, per-marker popup (level, colour, use as primary) and the charge check, each reaching the robot. */
    @Test
    public void panelDrivesTheMarkers() {
        capture.phone();
        robot = new RobotStandIn("MELVOFEN 1234").addMarker(0, 1, 80).addMarker(3, 2, 70);
        // The wait below checks that the store reports this auto-tilt, together with both markers,
        // before the panel is opened.
        robot.autoTilt = true;
        RobotOverUsb.attach(robot, "g4", null);
        CaptureActivity activity = capture.openFromHome();
        DeviceStateStore store = DeviceStateStore.getInstance();
        assertTrue("robot active with both markers and auto-tilt", await(() -> store.state.getValue().isActive
                && store.state.getValue().isAutoTilt && store.markers.getValue() != null && store.markers.getValue().size() == 2));
        com.melvofen.android.Phone.settle();

        CaptureFragment captureFragment = (CaptureFragment) activity.getSupportFragmentManager().findFragmentByTag(CaptureFragment.Companion.getTAG());
        captureFragment.requireView().findViewById(R.id.cl_icon_base).performClick();
        com.melvofen.android.Phone.settle();
        PriteToFragment panel = (PriteToFragment) captureFragment.getChildFragmentManager().findFragmentById(R.id.multi_marker_container);
        assertNotNull("the base icon opens the marker panel", panel);
        RecyclerView list = panel.requireView().findViewById(R.id.recycler_markers);
        list.measure(0, 0);
        // Manual layout binds the marker rows; the test then treats position 3 as the primary
        // marker 0 in the centre slot and position 2 as marker 3.
        list.layout(0, 0, 2000, 300);
        // The adapter's controller owns the tip and the popup windows that the test inspects.
        MarkerPopupController popups = ((MarkerListAdapter) list.getAdapter()).controller;

        // first opening: the tip over the secondary marker's level bar, once
        idleFor(1100);
        assertTrue("the tip shows", popups.tipPopup.isShowing());
        // showTip is cleared once the tip has shown, which is what keeps the tip to a single
        // showing.
        assertFalse(popups.showTip);

        // the primary marker (centre slot), which max sensitivity (on by default) has put at its top level:
        // one level down reaches the robot and comes back
        assertTrue("the base reports the marker's level", await(() -> Integer.valueOf(robot.markers[0].volume).equals(DeviceEventHandler.currentDevice.getMarker(0).volume)));
        int volume = robot.markers[0].volume;
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        View popup = popups.audioVolumePopupWindow.getContentView();
        assertTrue(popups.audioVolumePopupWindow.isShowing());
        assertEquals("no use-as-primary for the primary", View.GONE, popup.findViewById(R.id.click_use_as_primary).getVisibility());
        popup.findViewById(R.id.button_minus).performClick();
        // One minus click lowers the level by exactly one step: a level of v becomes v - 1 on the
        // robot and then in currentDevice.
        assertTrue("level reaches the robot", await(() -> robot.markers[0].volume == volume - 1));
        assertTrue("and comes back", await(() -> Integer.valueOf(volume - 1).equals(DeviceEventHandler.currentDevice.getMarker(0).volume)));

        // marker 3 (left of centre): colour red through the colour panel
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The same content view object serves the popup now opened for marker 3, so the reference
        // taken earlier is still valid.
        popup.findViewById(R.id.click_change_color).performClick();
        // A short idle lets the popup close before the test checks it and reaches for the colour
        // panel.
        idleFor(10);
        assertFalse(popups.audioVolumePopupWindow.isShowing());
        RecyclerView colours = panel.requireView().findViewById(R.id.recycler_colors);
        // Exact 2000 by 300 specs, unlike the marker list's measure(0, 0), so the loop below finds
        // a bound holder at every position it casts.
        colours.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        colours.layout(0, 0, 2000, 300);
        for (int i = 0; i < colours.getAdapter().getItemCount(); i++) {
            MarkerColorViewHolder holder = (MarkerColorViewHolder) colours.findViewHolderForAdapterPosition(i);
            // Rows are matched by the MarkerColor they carry, not by position; only the first RED
            // row is clicked.
            if (holder.selectedColor == MarkerColor.RED) {
                holder.itemView.performClick();
                break;
            }
        }
        // btn_ok confirms the choice; the robot holds colours as the enum's ordinal, hence the
        // comparison with MarkerColor.RED.ordinal().
        panel.requireView().findViewById(R.id.btn_ok).performClick();
        assertTrue("red reaches the robot", await(() -> robot.markers[3].color == MarkerColor.RED.ordinal()));
        assertTrue("and comes back", await(() -> marker(3).color == MarkerColor.RED));

        // marker 3: use as primary
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        popup.findViewById(R.id.click_use_as_primary).performClick();
        assertTrue("primary reaches the robot", await(() -> robot.primaryMarker == 3));
        assertTrue("and comes back", await(() -> marker(3).isPrimary));

        // charge check: the primary runs low while marker 0 is charged; the panel suggests marker 0
        robot.markers[3].battery = 20;
        assertTrue(await(() -> Integer.valueOf(20).equals(marker(3).batteryLevel)));
        // 300 ms of looper time lets the charge check run and open the popup with its suggestion.
        idleFor(300);
        assertTrue("the charge check suggests the charged marker", popups.audioVolumePopupWindow.isShowing());
        // In the suggestion popup the plus button is hidden.
        assertEquals(View.GONE, popup.findViewById(R.id.button_plus).getVisibility());
        // Use-as-primary in this popup now targets marker 0, which the robot then reports as
        // primary.
        popup.findViewById(R.id.click_use_as_primary).performClick();
        assertTrue("the suggestion reaches the robot", await(() -> robot.primaryMarker == 0));
    }
}
