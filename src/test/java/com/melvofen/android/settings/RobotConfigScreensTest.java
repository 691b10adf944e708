package com.melvofen.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static standin.robot.RobotOverBluetooth.await;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melvofen.android.R;
import com.melvofen.android.dect.DectSettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import app.dialogs.RegionUpdateProgressDialog;

/** The robot's settings reached from Settings > Advanced, with the robot stand-in linked. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RobotConfigScreensTest extends RobotScreens {
    /** Settings > Advanced > Bluetooth name, its name tapped: the name dialog. */
    private AlertDialog nameDialog() {
        advanced(null).binding.changeMelvofenBluetoothNameCl.performClick();
        BluetoothNameSettingsFragment names = (BluetoothNameSettingsFragment) shown(BluetoothNameSettingsFragment.TAG);
        names.requireView().findViewById(R.id.text_bluetooth_name).performClick();
        // The name dialog only exists once the paused main looper has run the click's work.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void bluetoothNameRenameReachesTheRobot() {
        AdvancedSettingsFragment advanced = advanced(null);
        advanced.binding.changeMelvofenBluetoothNameCl.performClick();
        BluetoothNameSettingsFragment names = (BluetoothNameSettingsFragment) shown(BluetoothNameSettingsFragment.TAG);
        TextView name = names.requireView().findViewById(R.id.text_bluetooth_name);
        assertEquals("the name to tap is the robot's", "MELVOFEN 1234", name.getText().toString());
        name.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.edit_bluetooth_name);
        // append keeps the field's text, which starts as the "MELVOFEN_" prefix, so the submitted
        // name becomes "MELVOFEN_ROOM7"; hence the check below uses endsWith.
        edit.append("ROOM7");
        // positive() always taps the newest dialog: the first tap submits the name dialog, and the
        // second accepts the confirmation that the first tap opened.
        positive();
        positive(); // the rename confirmation
        assertTrue("the new name reaches the robot", await(() -> robot.btName.endsWith("ROOM7")));
    }

    @Test
    public void bluetoothNameDoneWithOnlyThePrefixSubmitsNothing() {
        AlertDialog dialog = nameDialog();
        EditText edit = dialog.findViewById(R.id.edit_bluetooth_name);
        assertEquals("the field holds only the prefix", "MELVOFEN_", edit.getText().toString());
        // Simulates the keyboard's Done key in place of the positive button.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertSame("no rename confirmation follows", dialog, ShadowDialog.getLatestDialog());
        assertTrue("the name dialog stays open", dialog.isShowing());
    }

    @Test
    public void dectRegionByHandReachesTheRobot() {
        AdvancedSettingsFragment advanced = advanced("g4");
        advanced.binding.regionMelvofenCl.performClick();
        DectSettingFragment dect = (DectSettingFragment) shown(DectSettingFragment.TAG);
        // A region is only chosen by hand with automatic detection off; unticking it raises a
        // warning, which positive() accepts.
        if (dect.binding.setAutomaticallyCb.isChecked()) {
            dect.binding.setAutomaticallyCl.performClick();
            idle();
            positive();
        }
        // The target is whichever region the robot is not on. From 1, Europe is tapped and 0 is
        // expected; from any other value, US is tapped and 1 is expected.
        int before = robot.dectRegion;
        (before == 1 ? dect.binding.europeClickView : dect.binding.usClickView).performClick();
        dect.saveRegionSettings();
        // the plugged-in base is updated at once
        assertNotNull("progress", shown(RegionUpdateProgressDialog.TAG));
        assertTrue("the region reaches the robot", await(() -> robot.dectRegion == (before == 1 ? 0 : 1)));
    }

    /** The rename confirmation open, the screen stops and its state is parcelled; restored from it, Yes closes it. */
    @Test
    public void bluetoothRenameConfirmationOpenWhenTheScreenStops() {
        ((EditText) nameDialog().findViewById(R.id.edit_bluetooth_name)).append("ROOM7");
        positive();

        // After this the activity and its dialogs are new objects, so the confirmation must be
        // fetched again rather than reused.
        stopParcelledAndRestored();
        AlertDialog confirmation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("the confirmation is shown again", confirmation.isShowing());
        positive();
        assertFalse(confirmation.isShowing());
    }

    /** The auto-detect warning open, the screen stops and its state is parcelled; restored from it, OK closes it. */
    @Test
    public void dectAutodetectWarningOpenWhenTheScreenStops() {
        AdvancedSettingsFragment advanced = advanced("g4");
        advanced.binding.regionMelvofenCl.performClick();
        DectSettingFragment dect = (DectSettingFragment) shown(DectSettingFragment.TAG);
        // Auto-detection is ticked first if needed, so the following tap is always an untick,
        // which is what raises the warning.
        if (!dect.binding.setAutomaticallyCb.isChecked()) {
            dect.binding.setAutomaticallyCl.performClick();
            idle();
        }
        dect.binding.setAutomaticallyCl.performClick();
        idle();

        stopParcelledAndRestored();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("the warning is shown again", warning.isShowing());
        positive();
        assertFalse(warning.isShowing());
    }
}
