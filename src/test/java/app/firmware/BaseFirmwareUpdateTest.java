package app.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static standin.robot.RobotOverBluetooth.await;

import android.app.Dialog;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.R;
import com.melvofen.android.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

import app.device.monitor.DeviceEventHandler;
import standin.robot.RobotOverBluetooth;
import standin.robot.RobotOverUsb;
import standin.robot.RobotStandIn;

/** A base on older firmware than the app's: the update dialog, the flash over the robot link, the success dialog. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BaseFirmwareUpdateTest {
    private RobotStandIn robot;

    @After
    public void unlink() {
        RobotOverBluetooth.detach(robot);
    }

    @Test
    public void olderBaseIsOfferedTheUpdateAndFlashedToTheAppsVersion() {
        robot = new RobotStandIn("MELVOFEN 1234").addMarker(0, 1, 70);
        robot.firmware = new int[]{200, 2, 5};
        robot.firmwareText = "FW 5.2.200";
        MainActivity activity = linked(robot);

        assertTrue("update offered", await(() -> shown(activity, "BaseUpdateWarningDialog") != null));
        Dialog offer = ((DialogFragment) shown(activity, "BaseUpdateWarningDialog")).getDialog();
        List<Integer> progress = new ArrayList<>();
        UpdateManager.progress.observeForever(v -> { if (v != null) progress.add(v); });
        offer.findViewById(R.id.btn_positive).performClick();

        assertTrue("flashed and told", await(() -> shown(activity, FwUpdateSuccessfulDialogFragment.Companion.getTAG()) != null));
        assertTrue("rebooted to its bootloader, image sent and run", await(() -> {
            synchronized (robot) { return robot.received.contains(0xB4) && robot.received.contains(0xAB) && robot.received.contains(0xAE); }
        }));
        assertTrue("progress went up: " + progress, progress.stream().anyMatch(v -> v > 0 && v < 100));
        assertTrue(await(() -> robot.firmware[0] == 205));
        assertArrayEquals(new int[]{205, 2, 5}, robot.firmware);
        assertTrue("the app sees the new version", await(() -> DeviceEventHandler.currentDevice.fwVersionNumeric != null
                && (DeviceEventHandler.currentDevice.fwVersionNumeric[0] & 0xFF) == 205));
    }

    /** Home with the robot linked over Bluetooth (the app takes it for a G2); returns once the app has activated the base. */
    static MainActivity linked(RobotStandIn robot) {
        return linked(robot, null);
    }

    /** Home with the robot plugged in over USB as {@code usb} ("g3" or "g4"), or linked over Bluetooth when null; returns once the app has activated the base. */
    static MainActivity linked(RobotStandIn robot, String usb) {
        RobotOverBluetooth.enableBluetooth();
        MelvofenCapture.getInstance().enabled = true;
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        if (usb == null) RobotOverBluetooth.attach(robot);
        else RobotOverUsb.attach(robot, usb, screen);
        assertTrue(await(() -> DeviceEventHandler.currentDevice.active));
        return screen.get();
    }

    /** the fragment shown under {@code tag}, or null */
    static Fragment shown(MainActivity activity, String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isAdded() ? f : null;
    }
}
