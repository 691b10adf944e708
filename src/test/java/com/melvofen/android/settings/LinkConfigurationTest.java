/*
 * Checks the link configuration screen end to end with the robot, open, shown, activity and idle
 * members inherited from RobotScreens. The robot reports a connected link on a G4 base, and the
 * test waits until the state store sees the link connected in FP mode. It then opens the link row
 * from main settings and picks wireless. It waits for PP mode first on the robot and then back in
 * the store, and finally checks the screen.
 */
package com.melvofen.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.robot.RobotOverBluetooth.await;

import android.view.View;
import android.widget.RadioButton;

import com.melvofen.android.R;
import com.melvofen.android.swivlconnect.device.DectMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import app.devicestate.DeviceStateStore;
import app.settings2.MainSettingsFragment;
import app.settings2.MainSettingsFragmentTest;
import standin.robot.RobotStandIn;

/** Settings > link: with a link on the base's USB-A port, wireless mode reaches the link and comes back in its DECT config. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LinkConfigurationTest extends RobotScreens {
    @Test
    public void wirelessModeReachesTheLink() {
        robot = new RobotStandIn("MELVOFEN 1234").addMarker(0, 1, 70);
        robot.linkConnected = true;
        open(3, "g4");
        DeviceStateStore store = DeviceStateStore.getInstance();
        // The link state can be null until the robot's link is reported, so it is checked for null
        // before its fields are read.
        assertTrue("the link is seen", await(() -> store.linkState.getValue() != null
                && store.linkState.getValue().isConnected && store.linkState.getValue().dectMode == DectMode.FP_MODE));

        MainSettingsFragment settings = (MainSettingsFragment) shown(MainSettingsFragment.class.getName());
        MainSettingsFragmentTest.row(settings.binding.recyclerHybridLearning, activity.getString(R.string.melvofen_link_pref_title)).performClick();
        MelvofenLinkConfigurationFragment link = (MelvofenLinkConfigurationFragment) shown(MelvofenLinkConfigurationFragment.TAG);
        View view = link.requireView();
        assertTrue(((RadioButton) view.findViewById(R.id.checkbox_mic_marker)).isChecked());

        view.findViewById(R.id.view_wireless_click).performClick();
        // The robot holds the mode as an int, so it is compared with the enum's ordinal.
        assertTrue("wireless reaches the link", await(() -> robot.linkDectMode == DectMode.PP_MODE.ordinal()));
        assertTrue("and comes back in the app's state", await(() -> store.linkState.getValue().dectMode == DectMode.PP_MODE));
        // Idles so the screen redraws from the updated state before its radio button and progress
        // bar are read.
        idle();
        assertTrue(((RadioButton) view.findViewById(R.id.checkbox_wireless)).isChecked());
        assertEquals(View.GONE, view.findViewById(R.id.progress_bar).getVisibility());
    }
}
