/*
 * Drives the marker settings screen under Robolectric with the main looper paused, so each UI step
 * is followed by an explicit idle or by an await on robot and store state. robotSettings() builds
 * a two-marker RobotStandIn and links it through RobotSettingsTest.linked. It keeps the activity
 * and the robot in fields, which the test and the @After unlink share. Each action on the screen
 * is checked twice: once on the robot's own fields, then again as it comes back through
 * DeviceStateStore and the views.
 */
package app.marker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.robot.RobotOverBluetooth.await;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melvofen.android.R;
import com.melvofen.android.robot.RobotSettingsFragment;
import com.melvofen.android.robot.RobotSettingsTest;
import com.melvofen.android.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import app.devicestate.DeviceStateStore;
import app.devicestate.MarkerInfo;
import standin.robot.RobotOverBluetooth;
import standin.robot.RobotStandIn;

/** The marker settings screen, opened from robot settings' marker list, with the robot stand-in linked. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MarkerSettingsTest {
    private MainActivity activity;
    private RobotStandIn robot;

    private RobotSettingsFragment robotSettings() {
        // Two markers, indices 0 and 3; the test expects the row at adapter position 1 to open
        // marker 3.
        robot = new RobotStandIn("MELVOFEN 1234").addMarker(0, 1, 70).addMarker(3, 2, 40);
        RobotSettingsFragment fragment = RobotSettingsTest.linked(robot, "g4");
        activity = (MainActivity) fragment.requireActivity();
        return fragment;
    }

    @After
    public void unlink() {
        // Runs after each test, pass or fail, so the link made by robotSettings() does not carry
        // into the next test.
        RobotOverBluetooth.detach(robot);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MarkerInfo marker(int index) {
        // Returns null when no marker has that index; the list returned by getValue() is iterated
        // without a null check.
        for (MarkerInfo m : DeviceStateStore.getInstance().markers.getValue()) if (m.index == index) return m;
        return null;
    }

    /** Marker 3's row opens its settings; red and "make primary" reach the robot and come back in its state. */
    @Test
    public void colourAndPrimaryReachTheRobot() {
        RobotSettingsFragment robotSettings = robotSettings();
        RecyclerView list = robotSettings.requireView().findViewById(R.id.recycler_markers);
        // Measuring and laying out the list by hand, then idling, binds its rows, so
        // findViewHolderForAdapterPosition(1) returns a holder rather than null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        idle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        MarkerSettingsFragment settings = (MarkerSettingsFragment) activity.getSupportFragmentManager().findFragmentByTag(MarkerSettingsFragment.TAG);
        assertEquals(Integer.valueOf(3), settings.getViewModel().selectedIndex);
        View root = settings.requireView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_make_primary).getVisibility());

        root.findViewById(R.id.img_marker_red).performClick();
        // Robot state is checked through await rather than a direct assertion, because the click's
        // effect on the robot is not expected synchronously.
        assertTrue("red reaches the robot", await(() -> robot.markers[3].color == 3));
        assertTrue("and comes back in the marker list", await(() -> marker(3).color.ordinal() == 3
                && root.findViewById(R.id.img_marker_red).isSelected()));

        root.findViewById(R.id.icon_info_color).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.text_info_color_hint).getVisibility());
        root.findViewById(R.id.icon_info_marker_role).performClick();
        // Opening the role hint hides the colour hint; the hidden state the screen uses is
        // INVISIBLE, not GONE.
        assertEquals("one hint at a time", View.INVISIBLE, root.findViewById(R.id.text_info_color_hint).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.text_info_marker_role_hint).getVisibility());

        root.findViewById(R.id.btn_make_primary).performClick();
        assertTrue("make primary reaches the robot", await(() -> robot.primaryMarker == 3));
        assertTrue("and comes back: the button hides", await(() -> marker(3).isPrimary
                && root.findViewById(R.id.btn_make_primary).getVisibility() == View.GONE));
        assertEquals(activity.getString(R.string.primary_marker),
                ((android.widget.TextView) root.findViewById(R.id.text_marker_role_value)).getText().toString());

        // text_pending_update acts as the save action; after idling, no fragment with
        // MarkerSettingsFragment.TAG remains.
        root.findViewById(R.id.text_pending_update).performClick();
        idle();
        assertTrue("save closes the screen", activity.getSupportFragmentManager().findFragmentByTag(MarkerSettingsFragment.TAG) == null);
    }
}
