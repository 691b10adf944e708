package com.melvofen.android.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.robot.RobotOverBluetooth.await;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.melvofen.android.Phone;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.ui.activity.MainActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

import app.devicestate.DeviceStateStore;
import app.settings2.MainSettingsFragment;
import standin.robot.RobotOverBluetooth;
import standin.robot.RobotOverUsb;
import standin.robot.RobotStandIn;

/** The app's screens with the robot stand-in linked: what the robot settings tests share. */
abstract class RobotScreens {
    ActivityController<MainActivity> screen;
    MainActivity activity;
    RobotStandIn robot;

    /** Opens the app on {@code tab} with the robot plugged in over USB as {@code usb} ("g3" or "g4"), or linked over Bluetooth when null. */
    void open(int tab, String usb) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        RobotOverBluetooth.enableBluetooth();
        MelvofenCapture.getInstance().enabled = true;
        Intent intent = new Intent(context, MainActivity.class).putExtra("EXTRA_START_ITEM", tab);
        screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = screen.get();
        if (robot == null) robot = new RobotStandIn("MELVOFEN 1234").addMarker(0, 1, 70);
        if (usb == null) RobotOverBluetooth.attach(robot);
        else RobotOverUsb.attach(robot, usb, screen);
        assertTrue("robot active", await(() -> DeviceStateStore.getInstance().state.getValue().isActive));
        idle();
    }

    @After
    public void unlink() {
        RobotOverBluetooth.detach(robot);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment shown(String tag) {
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Settings > Advanced, with the robot plugged in over USB as {@code usb}, or linked over Bluetooth when null. */
    AdvancedSettingsFragment advanced(String usb) {
        open(3, usb);
        MainSettingsFragment settings = (MainSettingsFragment) shown(MainSettingsFragment.class.getName());
        settings.binding.viewAdvancedSettings.performClick();
        return (AdvancedSettingsFragment) shown(AdvancedSettingsFragment.TAG);
    }

    /** The screen stops and its state is parcelled as Android does; then it is made again from that state. */
    void stopParcelledAndRestored() {
        Bundle restored = Phone.stoppedAndParcelled(screen);
        screen.destroy();
        screen = Robolectric.buildActivity(MainActivity.class, activity.getIntent()).setup(restored);
        activity = screen.get();
        idle();
    }

    static void positive() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
