package com.melvofen.android.capture;

import static com.melvofen.android.Phone.cameraFrames;
import static com.melvofen.android.Phone.micTicks;
import static com.melvofen.android.Phone.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.melvofen.android.Phone;
import com.melvofen.android.R;
import com.melvofen.android.capture.multitrack.CaptureManager;
import com.melvofen.android.capture.multitrack.MultiTrackRecorder;
import com.melvofen.android.capture.ui.CaptureActivity;
import com.melvofen.android.capture.ui.CaptureActivityTest;
import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.ui.activity.MainActivity;

import app.capture.internal.CaptureCamera2;
import app.throttle.ProtectionTimer;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Recording on the capture screen beyond record → stop: pause, the stops the code makes itself, the controls, bookmarks and leaving. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CaptureRecordingTest {

    private final CaptureActivityTest phone = new CaptureActivityTest();
    private CaptureManager manager;

    @Before
    public void phone() {
        phone.phone();
        manager = CaptureManager.InstanceHolder.instance;
    }

    /** A recording still running is stopped and drained first: the recorder is one per process. */
    @After
    public void leave() {
        if (manager.capturing || MultiTrackRecorder.SingletonHolder.INSTANCE.recording) {
            ((ProtectionTimer) manager.protectionChecker).lastOpenedAt -= 3000;
            manager.requestStop();
            settle();
            drain();
        }
        phone.leave();
    }

    private static android.content.SharedPreferences prefs() {
        return androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    private CaptureActivity open() {
        CaptureActivity activity = phone.openFromHome();
        micTicks(2);
        return activity;
    }

    private static void record(CaptureActivity activity) {
        start(activity);
        // past the 2-s window in which a stop is refused (it runs on the wall clock)
        ((ProtectionTimer) CaptureManager.InstanceHolder.instance.protectionChecker).lastOpenedAt -= 3000;
    }

    /** Taps record; the recording runs, still within its first 2 s. */
    private static void start(CaptureActivity activity) {
        activity.findViewById(R.id.record_button).performClick();
        settle();
        assertTrue("recording", CaptureManager.InstanceHolder.instance.capturing);
        cameraFrames(3, false);
        micTicks(5);
    }

    /** The recorder's codecs drain after a stop: the camera's last frame ends video, the mic's next blocks end audio. */
    private static void drain() {
        cameraFrames(1, true);
        micTicks(10);
    }

    private static List<ProjectDbEntity> projects() {
        return app.data.ProjectRepository.daoSession.getProjectDbEntityDao().loadAll();
    }

    private static boolean shown(FragmentActivity activity, Class<?> type) {
        return shown(activity.getSupportFragmentManager(), type);
    }

    private static boolean shown(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) || shown(f.getChildFragmentManager(), type)) return true;
        }
        return false;
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void tap(View view) {
        while (view != null && !view.performClick()) view = (View) view.getParent();
        assertNotNull("something takes the tap", view);
    }

    /** With the pause button switched on in settings, pause freezes the recording and resume goes on with it. */
    @Test
    public void pauseThenResume() {
        prefs().edit().putBoolean(text(R.string.pause_btn_visible_pref_key), true).commit();
        CaptureActivity activity = open();
        record(activity);
        View pause = activity.findViewById(R.id.pause_button);
        assertEquals(View.VISIBLE, pause.getVisibility());
        pause.performClick();
        settle();
        MultiTrackRecorder recorder = MultiTrackRecorder.SingletonHolder.INSTANCE;
        assertTrue("timer paused", manager.recordingTimer.paused);
        assertTrue("recorder drops frames", recorder.pauseRequested);
        assertTrue("pause button back for resume", pause.isEnabled());
        pause.performClick();
        settle();
        assertFalse(manager.recordingTimer.paused);
        assertFalse(recorder.pauseRequested);
        assertEquals("one pause interval", 1, recorder.pauseRanges.size());
        assertTrue("still recording", manager.capturing);
    }

    /** A stop tapped in the first 2 s is refused, and the record button stays there to stop it once they are over. */
    @Test
    public void earlyStopIsRefusedAndTheButtonStopsLater() {
        CaptureActivity activity = open();
        start(activity);
        View record = activity.findViewById(R.id.record_button);
        record.performClick();
        settle();
        assertTrue("refused: still recording", manager.capturing);
        assertTrue("the button can stop it", record.isEnabled() && record.isSelected());
        ((ProtectionTimer) manager.protectionChecker).lastOpenedAt -= 3000;
        record.performClick();
        settle();
        drain();
        assertFalse("stopped", manager.capturing);
    }

    /** Below 5 % and not charging, recording stops and keeps its video; a new start is refused with the low-battery alert. */
    @Test
    public void lowBatteryStopsRecordingAndRefusesStart() {
        CaptureActivity activity = open();
        record(activity);
        Phone.battery(3, false);
        settle();
        drain();
        assertFalse("stopped", manager.capturing);
        assertEquals("the video so far is kept", 1, projects().size());
        assertTrue(com.melvofen.android.video.trim.EditProjectActivity.isLowBattery);
        activity.findViewById(R.id.record_button).performClick();
        settle();
        assertFalse("refused", manager.capturing);
        android.app.Dialog alert = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        assertTrue(alert.isShowing());
        Phone.battery(80, true);
        settle();
    }

    /** No room: a start is refused with the first storage alert; room running out while recording stops it with the second. */
    @Test
    public void lowStorageBeforeAndWhileRecording() {
        CaptureActivity activity = open();
        Phone.storage(1);
       
        activity.findViewById(R.id.record_button).performClick();
        settle();
        assertFalse("refused", manager.capturing);
        assertTrue("storage alert", shown(activity, app.dialog2.ConfirmDialogFragment.class));
        assertTrue(activity.storageAlertShown);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof androidx.fragment.app.DialogFragment) ((androidx.fragment.app.DialogFragment) f).dismiss();
        }
        settle();
        Phone.storage(4000);
        record(activity);
        Phone.storage(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(app.storage.StorageMonitor.CHECK_INTERVAL_MS));
        settle();
        drain();
        assertFalse("stopped", manager.capturing);
        assertTrue("storage alert", shown(activity, app.dialog2.ConfirmDialogFragment.class));
    }

    /** Near the file-size limit the recorder closes the file and goes on in a new one, with the multipart alert. */
    @Test
    public void fileSizeLimitStopsRecording() {
        CaptureActivity activity = open();
        record(activity);
        MultiTrackRecorder recorder = MultiTrackRecorder.SingletonHolder.INSTANCE;
        recorder.maxFileSize = recorder.currentSentBytes + 8;
        // file names carry the second they start in; on a phone a full part takes minutes
        // (named on the wall clock), so the next part starts in a later second
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        cameraFrames(2, false);
        String firstPart = recorder.outputPath;
        drain();
        assertTrue("multipart alert", shown(activity, app.dialog.StorageFullDialog.class));
        assertTrue("recording goes on", manager.capturing);
        assertTrue("into a new file", !firstPart.equals(recorder.outputPath) && new File(firstPart).exists());
        ((ProtectionTimer) manager.protectionChecker).lastOpenedAt -= 3000;
        activity.findViewById(R.id.record_button).performClick();
        settle();
        cameraFrames(2, false);
        drain();
        assertFalse("stopped", manager.capturing);
        assertEquals("each part is kept as a project", 2, projects().size());
    }

    /** The countdown setting puts a timer in the left panel; the picked minutes show and count down once recording runs. */
    @Test
    public void countdownFromLeftPanel() {
        prefs().edit().putBoolean(text(R.string.countdown_timer_pref_key), true).commit();
        CaptureActivity activity = open();
        tap(withText(activity.findViewById(R.id.recycler_view_left_panel), text(R.string.countdown_timer_pref_title)));
        settle();
        app.dialog.CountDownTimerDialog dialog = (app.dialog.CountDownTimerDialog) find(activity.getSupportFragmentManager(), app.dialog.CountDownTimerDialog.class);
        assertNotNull("picker open", dialog);
        ((NumberPicker) dialog.rootView.findViewById(R.id.number_picker_count_down_timer)).setValue(5);
        dialog.rootView.findViewById(R.id.text_view_done).performClick();
        settle();
        TextView timer = activity.findViewById(R.id.timer_text_view);
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertEquals("05:00", timer.getText().toString());
        record(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue("counting down: " + timer.getText(), timer.getText().toString().matches("04:5\\d"));
    }

    private static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return f;
            Fragment inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * Two fingers on the preview with a quality that isn't HD: the HD prompt shows; OK saves the camera's first
     * quality and sets capture up again with it.
     */
    @Test
    public void pinchOffersHdQualityAndRecreatesCapture() {
        CaptureActivity activity = open();
        app.video.VideoQualityOption qualities = CaptureCamera2.SingletonHolder.instance.getVideoSizeForCurrentCamera();
        assertNotNull("the camera's qualities are known", qualities);
        twoFingersDown(activity);
        app.dialog2.ConfirmDialogFragment prompt = (app.dialog2.ConfirmDialogFragment) find(activity.getSupportFragmentManager(), app.dialog2.ConfirmDialogFragment.class);
        assertNotNull("HD prompt", prompt);
        android.app.Dialog dialog = prompt.getDialog();
        View ok = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        ok.performClick();
        settle();
        assertEquals(qualities.sizes[0], com.melvofen.android.utils.AppPreferences.getVideoQuality(activity));
        assertTrue("capture set up again", manager.initialized);
        assertNotNull(CaptureCamera2.SingletonHolder.instance.cameraDevice);
    }

    /** Two fingers down on the capture's zoom area, the start of a pinch. */
    private static void twoFingersDown(CaptureActivity activity) {
        android.view.MotionEvent.PointerProperties[] fingers = new android.view.MotionEvent.PointerProperties[2];
        android.view.MotionEvent.PointerCoords[] at = new android.view.MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            fingers[i] = new android.view.MotionEvent.PointerProperties();
            fingers[i].id = i;
            at[i] = new android.view.MotionEvent.PointerCoords();
            at[i].x = 100 + 200 * i;
            at[i].y = 300;
        }
        View zoomArea = activity.findViewById(R.id.zoom_area);
        zoomArea.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        zoomArea.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_POINTER_DOWN
                | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        settle();
    }

    /** The HD prompt open, the screen stops and its state is parcelled as Android does; restored from it, OK closes the prompt. */
    @Test
    public void hdPromptOpenWhenTheScreenStops() {
        CaptureActivity activity = open();
        twoFingersDown(activity);
        assertNotNull("HD prompt", find(activity.getSupportFragmentManager(), app.dialog2.ConfirmDialogFragment.class));

        android.os.Bundle restored = Phone.stoppedAndParcelled(phone.screen);
        phone.screen.destroy();
        phone.screen = org.robolectric.Robolectric.buildActivity(CaptureActivity.class, activity.getIntent()).setup(restored);
        settle();
        android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("the prompt is shown again", prompt.isShowing());
        ((androidx.appcompat.app.AlertDialog) prompt).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse("OK closes it", prompt.isShowing());
    }

    /** A marker's bookmark button during recording adds a bookmark that is stored with the new video. */
    @Test
    public void markerButtonAddsBookmarkToVideo() {
        com.melvofen.android.db.greendao.UserDbEntity user = new com.melvofen.android.db.greendao.UserDbEntity();
        user.setRemoteId("42");
        user.setPritetoBookmarkingEnabled(true);
        app.login.AccountHelper.INSTANCE.currentUser = new app.login.UserProfile(user);
        CaptureActivity activity = open();
        record(activity);
        com.melvofen.android.swivlconnect.device.MelvofenDevice base = app.device.monitor.DeviceEventHandler.currentDevice;
        base.generation = com.melvofen.android.swivlconnect.device.MelvofenGeneration.MELVOFEN_G2;
        device.protocol.Marker marker = new device.protocol.Marker(base, 0);
        marker.primary = true;
        // button 4 = LEFT: a short press, as the base reports it
        marker.onButtonEvent(4, true, false);
        settle();
        activity.findViewById(R.id.record_button).performClick();
        settle();
        drain();
        List<ProjectDbEntity> projects = projects();
        assertEquals(1, projects.size());
        List<com.melvofen.android.db.greendao.BookmarkDbEntity> bookmarks = projects.get(0).getVideoDbEntity().getBookmarkDbEntityList();
        assertEquals(1, bookmarks.size());
    }

    /** Close and back return to Home; the rotation hint's library button opens the Library tab. */
    @Test
    public void closeBackAndLibraryLeaveCapture() {
        CaptureActivity activity = open();
        activity.findViewById(R.id.close_button).performClick();
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(com.melvofen.android.ui.tabbar.MelvofenTabBarItemType.ITEM_HOME.ordinal(), home.getIntExtra("EXTRA_START_ITEM", -1));
        assertTrue(activity.isFinishing());
        activity.onBackPressed();
        home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.melvofen.android.ui.tabbar.MelvofenTabBarItemType.ITEM_HOME.ordinal(), home.getIntExtra("EXTRA_START_ITEM", -1));
        activity.findViewById(R.id.btn_library).performClick();
        Intent library = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), library.getComponent().getClassName());
        assertEquals(com.melvofen.android.ui.tabbar.MelvofenTabBarItemType.ITEM_LIBRARY.ordinal(), library.getIntExtra("EXTRA_START_ITEM", -1));
    }
}
