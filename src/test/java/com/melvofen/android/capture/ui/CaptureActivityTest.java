package com.melvofen.android.capture.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.melvofen.android.Phone.cameraFrames;
import static com.melvofen.android.Phone.micTicks;
import static com.melvofen.android.Phone.settle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.Phone;
import com.melvofen.android.R;
import com.melvofen.android.capture.multitrack.CaptureManager;
import com.melvofen.android.ui.activity.MainActivity;

import app.capture.internal.CaptureCamera2;
import app.state.CaptureSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** The capture screen, opened from Home's record button, with a camera, encoders and a mic from Robolectric's shadows. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CaptureActivityTest {

    @Before
    public void phone() {
        Phone.setUp();
        MelvofenCapture.getInstance().enabled = true;
        // set at start by the splash loader, which this test skips
        CaptureSettings.preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    public org.robolectric.android.controller.ActivityController<CaptureActivity> screen;

    /** The user leaves the capture screen; the recorder and its subscribers are one per process, as on a phone. */
    @org.junit.After
    public void leave() {
        if (screen != null) {
            screen.pause().stop().destroy();
            settle();
        }
        // the capture manager is one per process and refuses a start within 2 s (wall clock) of the last one:
        // a recording started here must not hold back the next test's
        ((app.throttle.ProtectionTimer) com.melvofen.android.capture.multitrack.CaptureManager.InstanceHolder.instance.protectionChecker).lastOpenedAt = 0;
    }

    /** Home's record button opens the capture screen; once the preview surface is up, the camera opens and previews. */
    public CaptureActivity openFromHome() {
        Intent home = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_START_ITEM", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.cl_record).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (started != null && !CaptureActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("Home's record button starts CaptureActivity", started);
        screen = Robolectric.buildActivity(CaptureActivity.class, started).setup();
        CaptureActivity activity = screen.get();
        settle();
        // the host's GPU makes the preview's surface
        Phone.surfaces(activity.getWindow().getDecorView());
        settle();
        return activity;
    }

    @Test
    public void homeRecordOpensCaptureWithPreview() {
        CaptureActivity activity = openFromHome();
        micTicks(2);
        CaptureCamera2 camera = CaptureCamera2.SingletonHolder.instance;
        assertNotNull("camera opened", camera.cameraDevice);
        assertNotNull("preview session", camera.captureSession);
        View root = activity.getWindow().getDecorView();
        assertTrue(root.findViewById(R.id.record_button).isEnabled());
        assertEquals(View.VISIBLE, root.findViewById(R.id.recycler_view_left_panel).getVisibility());
    }

    /** Once the camera is ready the idle screen keeps its close button, so the user can leave. */
    @Test
    public void closeButtonShownOnceCaptureIsReady() {
        CaptureActivity activity = openFromHome();
        micTicks(2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.close_button).getVisibility());
    }

    /**
     * Record and stop through the record button: the robot is told, the stop ends the video track (Robolectric's
     * codec has no surface input, so the test feeds the camera's frames), the mic's last block ends the audio
     * track, STOPPED makes a project in the library and the edit screen opens on it.
     */
    @Test
    public void recordThenStopMakesProjectAndOpensEditScreen() {
        CaptureActivity activity = openFromHome();
        micTicks(2);
        View record = activity.findViewById(R.id.record_button);
        assertTrue("mic running: record allowed", record.isEnabled());
        record.performClick();
        settle();
        CaptureManager manager = CaptureManager.InstanceHolder.instance;
        assertTrue("recording", manager.capturing);
        assertTrue(record.isSelected());
        assertTrue("robot told", app.device.monitor.DeviceEventHandler.currentDevice.recording);
        cameraFrames(3, false);
        micTicks(10);
        // a stop within 2 s of the start is refused (PROTECTED); that window runs on the wall clock
        ((app.throttle.ProtectionTimer) manager.protectionChecker).lastOpenedAt -= 3000;
        record.performClick();
        settle();
        cameraFrames(1, true);
        micTicks(10);
        assertTrue("stopped", !manager.capturing);
        assertTrue("robot told", !app.device.monitor.DeviceEventHandler.currentDevice.recording);
        java.util.List<com.melvofen.android.db.greendao.ProjectDbEntity> projects =
                app.data.ProjectRepository.daoSession.getProjectDbEntityDao().loadAll();
        assertEquals(1, projects.size());
        assertTrue(new java.io.File(projects.get(0).getVideoDbEntity().getFullFileName()).exists());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("edit screen opened", next);
        assertEquals("com.melvofen.android.video.trim.EditProjectActivity", next.getComponent().getClassName());
    }

    /** The storage-low alert open, the screen stops and its state is parcelled as Android does; restored from it, OK closes the alert. */
    @Test
    public void storageAlertOpenWhenTheScreenStops() {
        CaptureActivity activity = openFromHome();
        micTicks(2);
        Phone.storage(1);
        activity.findViewById(R.id.record_button).performClick();
        settle();
        assertTrue(activity.storageAlertShown);

        Bundle restored = Phone.stoppedAndParcelled(screen);
        screen.destroy();
        screen = Robolectric.buildActivity(CaptureActivity.class, activity.getIntent()).setup(restored);
        settle();
        android.app.Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue("the alert is shown again", alert.isShowing());
        ((androidx.appcompat.app.AlertDialog) alert).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue("OK closes it", !alert.isShowing());
    }
}
