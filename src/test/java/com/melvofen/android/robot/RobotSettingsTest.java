/*
 * Drives the main screen's Robot tab and the robot settings fragment against a RobotStandIn linked
 * over Bluetooth or USB. The tests check that switches reach the robot and come back in the app's
 * state, that rows open their screens, that the firmware test row asks for storage or reports a
 * bad file, and that marker rows colour their dots. robotTab and linked are public and static so
 * other tests can build the same linked screen. open fills the activity and robot fields that
 * shown, back and count rely on, and unlink detaches whatever robot the test stored.
 */
package com.melvofen.android.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.robot.RobotOverBluetooth.await;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.util.Arrays;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.R;
import com.melvofen.android.swivlconnect.device.MelvofenDevice;
import com.melvofen.android.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.about.AboutDialogFragment;
import app.device.monitor.DeviceEventHandler;
import app.device.monitor.RobotListFragment;
import app.devicestate.DeviceStateStore;
import app.network.check.CheckNetworkFragment;
import standin.robot.RobotOverBluetooth;
import standin.robot.RobotOverUsb;
import standin.robot.RobotStandIn;

/** Robot settings, with the robot stand-in linked over Bluetooth. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RobotSettingsTest {
    /**
     * Main screen of the current test; shown and back look fragments up in its fragment manager,
     * so it must be set before either is called.
     */
    private MainActivity activity;
    /**
     * Robot linked by the current test; count reads its received opcodes and unlink detaches it
     * after the test.
     */
    private RobotStandIn robot;

    private RobotSettingsFragment open() {
        // Exactly two markers, because robotTab waits until the store lists two; a robot with
        // another marker count would fail that wait.
        robot = new RobotStandIn("MELVOFEN 1234").addMarker(0, 1, 70).addMarker(3, 2, 40);
        RobotSettingsFragment fragment = linked(robot);
        activity = (MainActivity) fragment.requireActivity();
        return fragment;
    }

    /** The main screen on its Robot tab with this two-marker robot linked over Bluetooth. */
    public static MainActivity robotTab(RobotStandIn robot) {
        return robotTab(robot, null);
    }

    /** As {@link #robotTab(RobotStandIn)}, the robot plugged in over USB as {@code usb} ("g3" or "g4"), or linked over Bluetooth when null. */
    public static MainActivity robotTab(RobotStandIn robot, String usb) {
        RobotOverBluetooth.enableBluetooth();
        MelvofenCapture.getInstance().enabled = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_START_ITEM", 1);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The USB path needs the activity controller, the Bluetooth path does not; either way the
        // robot is attached only after the screen has been set up.
        if (usb == null) RobotOverBluetooth.attach(robot);
        else RobotOverUsb.attach(robot, usb, screen);
        DeviceStateStore store = DeviceStateStore.getInstance();
        // Polls until the store reports the robot active and holds both markers; the markers value
        // is checked for null first, since it can still be unset while the link comes up.
        assertTrue("robot active with both markers", await(() -> store.state.getValue().isActive
                && store.markers.getValue() != null && store.markers.getValue().size() == 2));
        return screen.get();
    }

    /** The main screen on its Robot tab with this two-marker robot linked over Bluetooth, then robot settings in its container. */
    public static RobotSettingsFragment linked(RobotStandIn robot) {
        return linked(robot, null);
    }

    /** As {@link #linked(RobotStandIn)}, the robot plugged in over USB as {@code usb}, or linked over Bluetooth when null. */
    public static RobotSettingsFragment linked(RobotStandIn robot, String usb) {
        MainActivity activity = robotTab(robot, usb);
        RobotSettingsFragment fragment = new RobotSettingsFragment();
        activity.showFragment(fragment, R.string.robot);
        // showFragment queues a transaction; idling the main looper runs it, so the caller's
        // requireView finds the fragment's view.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @org.junit.After
    public void unlink() {
        // Runs after every test, detaching the robot the test linked.
        RobotOverBluetooth.detach(robot);
    }

    private Fragment shown(String tag) {
        // Idles first so a fragment transaction queued by the preceding click is committed before
        // the lookup; returns null when no fragment has this tag.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void back() {
        // popBackStack does not act at once; the idle applies it before the next click.
        activity.getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchesReachTheRobotAndRowsOpenTheirScreens() {
        RobotSettingsFragment fragment = open();
        View root = fragment.requireView();
        SwitchCompat tracking = root.findViewById(R.id.switch_tracking);

        root.findViewById(R.id.view_tracking_click).performClick();
        // The tracking check needs the full round trip: the flag set on the robot, the store
        // updated from the robot's state, and the switch redrawn from the store.
        assertTrue("tracking reaches the robot and comes back in its state",
                await(() -> robot.irTracking && DeviceStateStore.getInstance().state.getValue().isTracking && tracking.isChecked()));

        // Counts the 0x8C opcodes already received, so the wait below passes only when the tilt
        // click adds at least one more.
        int statusBefore = count(0x8C);
        root.findViewById(R.id.view_tilt_click).performClick();
        MelvofenDevice device = DeviceEventHandler.currentDevice;
        // The request on the linked device and the saved preference are read right after the
        // click, without waiting.
        assertEquals(Boolean.TRUE, device.requestedAutoTilt);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(activity.getString(R.string.auto_tilt_pref_key), false));
        assertTrue("auto tilt asks for the app status at once", await(() -> count(0x8C) > statusBefore));

        root.findViewById(R.id.view_battery_saving).performClick();
        assertTrue(shown(BatterySavingFragment.Companion.getTAG()).isVisible());
        back();
        fragment.requireView().findViewById(R.id.view_check_network).performClick();
        assertTrue(shown(CheckNetworkFragment.TAG).isAdded());
        back();
        fragment.requireView().findViewById(R.id.view_troubleshooting).performClick();
        assertTrue(shown(AboutDialogFragment.TAG).isAdded());
        back();
        fragment.requireView().findViewById(R.id.view_marker_record).performClick();
        assertTrue(shown(app.devicesettings.RecBtnActionFragment.TAG).isAdded());
    }

    /** The firmware test row without storage access asks for it; refused, the permissions dialog names Storage. */
    @Test
    public void firmwareTestWithoutStorageAsksForIt() {
        RobotSettingsFragment fragment = open();
        // Both storage permissions are denied, so the row must request them; the list comparison
        // below expects WRITE before READ.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        fragment.requireView().findViewById(R.id.view_fw_test).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("storage is asked for", request);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));
        // Answers the request as a user refusing both, through the activity's callback with the
        // same request code.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // The permissions dialog exists only after the looper runs; its title is read from the
        // appcompat alert title view.
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Permissions needed: Storage", title.getText().toString());
    }

    /** A picked firmware file that cannot be read is reported, not announced as added. */
    @Test
    public void firmwareTestPickThatCannotBeReadShowsTheError() {
        RobotSettingsFragment fragment = open();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        fragment.requireView().findViewById(R.id.view_fw_test).performClick();
        // With storage granted, the row starts a file picker for a result instead of asking for
        // permission.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // fw.bin is never written, so the returned Uri names a file that does not exist and
        // reading it fails.
        File missing = new File(activity.getCacheDir(), "fw.bin");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(missing)));
        shadowOf(Looper.getMainLooper()).idle();
        // The toast text is expected to start with the exception's class name.
        assertTrue("the error is shown", ShadowToast.getTextOfLatestToast().startsWith("java.io.FileNotFoundException"));
    }

    /** The Robot tab lists each marker in a row whose dot has the marker's colour (marker 3 orange in row 1, marker 0 blue in row 2). */
    @Test
    public void robotTabRowsShowTheirMarkersColours() {
        robot = new RobotStandIn("MELVOFEN 1234").addMarker(0, 1, 70).addMarker(3, 2, 40);
        activity = robotTab(robot);
        // The robot list fragment is looked up by its class name as its tag.
        RecyclerView rows = ((RobotListFragment) shown(RobotListFragment.class.getName())).binding.appsRecycler;
        // Colours are compared as full ARGB ints with alpha 0xFF; the wait covers rows that are
        // not yet bound, for which dotColour gives 0.
        assertTrue("each row's dot in its marker's colour", await(() -> dotColour(rows, 1) == 0xFFFB8C00 && dotColour(rows, 2) == 0xFF1E88E5));
        // Row 0 is read once, without waiting, after rows 1 and 2 have shown their colours.
        assertEquals("a row without a marker stays blank", 0, dotColour(rows, 0));
    }

    /** the colour of the dot the row at {@code position} shows, or 0 if it shows none */
    private static int dotColour(RecyclerView rows, int position) {
        // Null when no view holder is laid out for this position, which also gives 0.
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(position);
        if (row == null) return 0;
        // Casts the row's first child to an ImageView; getCurrent resolves a container drawable to
        // the one now shown, and only a GradientDrawable's colour is read, anything else giving 0.
        Drawable dot = ((ImageView) ((ViewGroup) row.itemView).getChildAt(0)).getDrawable();
        return dot != null && dot.getCurrent() instanceof GradientDrawable ? ((GradientDrawable) dot.getCurrent()).getColor().getDefaultColor() : 0;
    }

    private int count(int opcode) {
        // Iterates received while holding the robot's monitor; for example, received [0x8C, 0x10,
        // 0x8C] gives 2 for opcode 0x8C.
        synchronized (robot) {
            int n = 0;
            for (int op : robot.received) if (op == opcode) n++;
            return n;
        }
    }
}
