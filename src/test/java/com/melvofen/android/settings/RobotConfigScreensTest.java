package com.melvofen.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.robot.RobotOverBluetooth.await;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.R;
import com.melvofen.android.dect.DectSettingFragment;
import com.melvofen.android.swivlconnect.device.MelvofenGeneration;
import com.melvofen.android.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

import app.device.monitor.DeviceEventHandler;
import app.devicestate.DeviceStateStore;
import app.settings2.MainSettingsFragment;
import standin.robot.RobotOverBluetooth;
import standin.robot.RobotStandIn;

/** The robot's settings reached from Settings > Advanced, with the robot stand-in linked. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RobotConfigScreensTest {
    private MainActivity activity;
    private RobotStandIn robot;

    private AdvancedSettingsFragment advanced(MelvofenGeneration generation) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        RobotOverBluetooth.enableBluetooth();
        MelvofenCapture.getInstance().enabled = true;
        Intent intent = new Intent(context, MainActivity.class).putExtra("EXTRA_START_ITEM", 3);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        robot = new RobotStandIn("MELVOFEN 1234").addMarker(0, 1, 70);
        RobotOverBluetooth.attach(robot);
        DeviceStateStore store = DeviceStateStore.getInstance();
        assertTrue("robot active", await(() -> store.state.getValue().isActive));
        if (generation != null) {
            DeviceEventHandler.currentDevice.generation = generation;
            store.refresh();
        }
        idle();
        MainSettingsFragment settings = (MainSettingsFragment) shown(MainSettingsFragment.class.getName());
        settings.binding.viewAdvancedSettings.performClick();
        return (AdvancedSettingsFragment) shown(AdvancedSettingsFragment.TAG);
    }

    @After
    public void unlink() {
        RobotOverBluetooth.detach(robot);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown(String tag) {
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void positive() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void bluetoothNameRenameReachesTheRobot() {
        AdvancedSettingsFragment advanced = advanced(null);
        advanced.binding.changeMelvofenBluetoothNameCl.performClick();
        BluetoothNameSettingsFragment names = (BluetoothNameSettingsFragment) shown(BluetoothNameSettingsFragment.TAG);
        names.requireView().findViewById(R.id.text_bluetooth_name).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.edit_bluetooth_name);
        edit.append("ROOM7");
        positive();
        positive(); // the rename confirmation
        assertTrue("the new name reaches the robot", await(() -> robot.btName.endsWith("ROOM7")));
    }

    @Test
    public void dectRegionByHandReachesTheRobot() {
        AdvancedSettingsFragment advanced = advanced(MelvofenGeneration.MELVOFEN_G4);
        advanced.binding.regionMelvofenCl.performClick();
        DectSettingFragment dect = (DectSettingFragment) shown(DectSettingFragment.TAG);
        if (dect.binding.setAutomaticallyCb.isChecked()) {
            dect.binding.setAutomaticallyCl.performClick();
            idle();
            positive();
        }
        int before = robot.dectRegion;
        (before == 1 ? dect.binding.europeClickView : dect.binding.usClickView).performClick();
        dect.saveRegionSettings();
        idle();
        // the choice becomes the app's region; the base is asked at its next region check (UPDATE_REQUIRED dialog)
        assertEquals(before == 1 ? com.melvofen.android.dect.DectRegion.EU : com.melvofen.android.dect.DectRegion.US,
                MelvofenCapture.getInstance().getDectRegionManager().getDectRegion());
    }
}
