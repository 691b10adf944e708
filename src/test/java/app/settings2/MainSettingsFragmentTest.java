/*
 * Works the Settings tab of the main screen as a user would: the stream and record filters, switch
 * rows, the video-quality and storage screens, reset, and the uploading rows for a signed-in user.
 * It also covers storage saver's confirm dialog, including across a stop and restore. phone() sets
 * up a back camera with 1080p and 720p outputs and matching camcorder profiles, grants the camera
 * permission and enables capture before any screen opens. openSettings and signIn are shared with
 * the other settings test classes. row measures and lays out a list so that its rows exist to be
 * searched. signOut clears the current user after each test.
 */
package app.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.media.CamcorderProfile;
import android.util.Size;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.devicesettings.StorageSelectionFragment;
import app.devicesettings.VideoQualityFragment;
import app.dialog2.ConfirmDialogFragment;
import app.login.AccountHelper;
import app.login.UserProfile;

import com.melvofen.android.Phone;
import com.melvofen.android.CaptureMode;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.R;
import com.melvofen.android.db.greendao.UserDbEntity;
import com.melvofen.android.settings.RoutingOption;
import com.melvofen.android.ui.activity.MainActivity;
import com.melvofen.android.utils.AppPreferences;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/** The Settings tab of the main screen: its filter and rows, opened as a user opens them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainSettingsFragmentTest {

    private Context context;
    private SharedPreferences prefs;

    @Before
    public void phone() {
        context = RuntimeEnvironment.getApplication();
        // a phone's back camera with 1080p and 720p video: the recording rows read its qualities
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Both sizes are listed under ImageFormat.PRIVATE in the stream configuration map, and the
        // lens is marked as facing back.
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.PRIVATE, new Size(1920, 1080))
                .addOutputSize(ImageFormat.PRIVATE, new Size(1280, 720)).build());
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
        // Camcorder profiles for camera 0 at the same two qualities; among the arguments are
        // bitrates 8000000 and 4000000 and frame sizes 1920x1080 and 1280x720, matching the output
        // sizes above.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_1080P, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_1080P, 2, 2, 8000000, 30, 1920, 1080, 3, 96000, 48000, 2));
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_720P, 2, 2, 4000000, 30, 1280, 720, 3, 96000, 48000, 2));
        // The camera permission is granted up front, so no test depends on a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MelvofenCapture.getInstance().enabled = true;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    static MainSettingsFragment openSettings() {
        // Each call builds a new MainActivity, so a second call in the same test gets a fresh
        // screen that reads the stored state; start item 3 is the Settings tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_START_ITEM", 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Only a visible MainSettingsFragment counts; if there is none, the AssertionError names
        // the problem instead of leaving a null for the caller to trip on.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainSettingsFragment && fragment.isVisible()) return (MainSettingsFragment) fragment;
        }
        throw new AssertionError("the Settings tab shows no MainSettingsFragment");
    }

    /** The camera thread reads the video qualities; the recording rows are rebuilt when they arrive. */
    static void waitForVideoSizes(MainSettingsFragment settings) throws InterruptedException {
        // Polls at most 1200 times with 20 ms sleeps, about 24 seconds, idling the main looper
        // each time so the rebuilt rows are posted; it does not fail by itself if no sizes arrive,
        // so the caller's next lookup is what fails.
        for (int i = 0; i < 1200 && (settings.videoSizes == null || settings.videoSizes.sizes.length == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The row of a list whose title is the given text, or null. */
    public static View row(RecyclerView list, String title) {
        // A RecyclerView in a test gets no layout pass of its own, so it is measured exactly 1080
        // wide and at most 4000 high and laid out at the measured height; only the rows bound by
        // that pass are searched, so a row past that height is not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView text = child.findViewById(R.id.text_title);
            // Rows without a text_title view are skipped, and the first title equal to the text is
            // returned.
            if (text != null && title.contentEquals(text.getText())) return child;
        }
        return null;
    }

    @Test
    public void streamFilterEmptiesRecordingListsAndIsRemembered() {
        MainSettingsFragment settings = openSettings();
        assertNotNull(row(settings.binding.recyclerCapture, context.getString(R.string.multicamera)));
        // Picking the stream filter empties the capture and recording lists and hides About; the
        // second openSettings shows the choice was stored, because a new activity comes back with
        // rb_stream checked.
        settings.binding.root.findViewById(R.id.rb_stream).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, settings.binding.recyclerCapture.getAdapter().getItemCount());
        assertEquals(0, settings.binding.recyclerRecording.getAdapter().getItemCount());
        assertEquals(View.GONE, settings.binding.layoutAbout.getVisibility());

        MainSettingsFragment again = openSettings();
        assertEquals(R.id.rb_stream, again.binding.rgSettingsSelector.getCheckedRadioButtonId());
        assertEquals(0, again.binding.recyclerCapture.getAdapter().getItemCount());
    }

    @Test
    public void captureRowSwitchChangesItsPreference() {
        MainSettingsFragment settings = openSettings();
        String key = context.getString(R.string.countdown_timer_pref_key);
        // The countdown preference starts off, and clicking the row, not its switch, stores true.
        assertFalse(prefs.getBoolean(key, false));
        row(settings.binding.recyclerCapture, context.getString(R.string.countdown_timer_pref_title)).performClick();
        assertTrue(prefs.getBoolean(key, false));
    }

    /** Signs a user in as the app's session holds one: a stored user with a remote id. */
    static UserDbEntity signIn(boolean autoUpload) {
        // Only the remote id and the auto-upload flag are set; the entity is wrapped in a
        // UserProfile as the current user and returned, so tests can change or check its flags
        // directly.
        UserDbEntity user = new UserDbEntity();
        user.setRemoteId("u-1");
        user.setAutoUploadEnabled(autoUpload);
        AccountHelper.INSTANCE.currentUser = new UserProfile(user);
        return user;
    }

    @After
    public void signOut() {
        AccountHelper.INSTANCE.currentUser = null;
    }

    static TextView summary(View row) {
        // The row's current value, such as the picked video-quality label, is read from
        // text_summary.
        return row.findViewById(R.id.text_summary);
    }

    @Test
    public void videoQualityScreenStoresThePickedQuality() throws InterruptedException {
        MainSettingsFragment settings = openSettings();
        // The sizes come from the camera thread, so the quality row is clicked only after they
        // have arrived.
        waitForVideoSizes(settings);
        row(settings.binding.recyclerRecording, context.getString(R.string.video_quality_pref_title)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VideoQualityFragment quality = (VideoQualityFragment) settings.requireActivity().getSupportFragmentManager().findFragmentByTag(VideoQualityFragment.TAG);
        assertTrue(quality.isVisible());
        RecyclerView options = quality.requireView().findViewById(R.id.rvVideoQuality);
        // The last label and the last size are taken from the same position, so picking that label
        // must store exactly that size.
        String last = settings.videoSizes.labels[settings.videoSizes.labels.length - 1];
        row(options, last).performClick();
        assertEquals(settings.videoSizes.sizes[settings.videoSizes.sizes.length - 1], AppPreferences.getVideoQuality(context));

        // Popping the back stack returns to Settings, where the quality row's summary must now
        // show the picked label.
        settings.requireActivity().getSupportFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(last, summary(row(settings.binding.recyclerRecording, context.getString(R.string.video_quality_pref_title))).getText().toString());
    }

    @Test
    public void storageSaverAsksToTurnOnAutomaticUploading() {
        UserDbEntity user = signIn(false);
        MainSettingsFragment settings = openSettings();
        // With auto-upload off, the click turns auto-delete on at once and opens a
        // ConfirmDialogFragment; its positive button then turns auto-upload on, and the uploading
        // switch must show it.
        row(settings.binding.recyclerUploading, context.getString(R.string.storage_saver_pref_title)).performClick();
        assertTrue(user.getAutoDeleteEnabled());
        ConfirmDialogFragment confirm = (ConfirmDialogFragment) settings.getChildFragmentManager().findFragmentByTag(ConfirmDialogFragment.TAG);
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(user.getAutoUploadEnabled());
        SwitchCompat autoUpload = row(settings.binding.recyclerUploading, context.getString(R.string.auto_upload_pref_title)).findViewById(R.id.switch_pref);
        assertTrue(autoUpload.isChecked());
    }

    /** The storage-saver question open, the screen stops and its state is parcelled as Android does; restored from it, OK turns automatic uploading on. */
    @Test
    public void storageSaverQuestionOpenWhenTheScreenStops() {
        UserDbEntity user = signIn(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_START_ITEM", 3);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainSettingsFragment settings = null;
        // Done like openSettings, but the controller is kept so that the activity can be stopped
        // and its state parcelled.
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainSettingsFragment && fragment.isVisible()) settings = (MainSettingsFragment) fragment;
        }
        row(settings.binding.recyclerUploading, context.getString(R.string.storage_saver_pref_title)).performClick();
        assertNotNull(settings.getChildFragmentManager().findFragmentByTag(ConfirmDialogFragment.TAG));

        // The Bundle from Phone.stoppedAndParcelled goes to a new activity's setup; the question
        // it brings back is taken from ShadowDialog as the latest dialog.
        Bundle restored = Phone.stoppedAndParcelled(controller);
        Robolectric.buildActivity(MainActivity.class, intent).setup(restored);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog question = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("the question is shown again", question.isShowing());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(question.isShowing());
        assertTrue(user.getAutoUploadEnabled());
    }

    @Test
    public void resetPutsEverySettingBackToItsDefault() {
        UserDbEntity user = signIn(false);
        user.setDimCaptureEnabled(true);
        user.setAutoDeleteEnabled(true);
        // Keys set to true here must read false after reset, and keys set to false must read true;
        // each lookup uses the opposite default, so a removed key also fails.
        String[] onKeys = {"countdown_timer_pref_key", "switch_camera_pref_key", "upload_over_cellular_pref_key",
                "tracking_pref_key", "auto_tilt_pref_key", "pause_btn_visible_pref_key"};
        String[] offKeys = {"multicamera_pref_key", "screencast_pref_key", "markers_max_sensitivity_pref_key",
                "dectRegionAutoPreference", "KEY_BACK_BUTTON_ENABLED"};
        SharedPreferences.Editor edit = prefs.edit();
        for (String key : onKeys) edit.putBoolean(key, true);
        for (String key : offKeys) edit.putBoolean(key, false);
        // commit() writes synchronously, so the values are stored before the screen opens; routing
        // is set to computer and audio to REMOTE so that reset has something to change.
        edit.putString("hybrid_audio_routing_option", RoutingOption.computer.name()).commit();
        MelvofenCapture.getInstance().getAudioConfigManager().setAudioConfiguration(CaptureMode.REMOTE);
        MainSettingsFragment settings = openSettings();

        // After reset, routing must read automatic and audio CLASSROOM, dim capture and
        // auto-delete must be off and auto-upload on, and the countdown row's switch must show
        // off, so the list was bound again.
        settings.binding.viewResetSettings.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (String key : onKeys) assertFalse(key, prefs.getBoolean(key, true));
        for (String key : offKeys) assertTrue(key, prefs.getBoolean(key, false));
        assertEquals(RoutingOption.automatic, settings.basePortConfigurationHelper.getRoutingOption());
        assertEquals(CaptureMode.CLASSROOM, MelvofenCapture.getInstance().getAudioConfigManager().audioConfiguration);
        assertFalse(user.getDimCaptureEnabled());
        assertTrue(user.getAutoUploadEnabled());
        assertFalse(user.getAutoDeleteEnabled());
        SwitchCompat countdown = row(settings.binding.recyclerCapture, context.getString(R.string.countdown_timer_pref_title)).findViewById(R.id.switch_pref);
        assertFalse(countdown.isChecked());
    }

    @Test
    public void uploadingRowsShowOnlyForASignedInUser() {
        MainSettingsFragment settings = openSettings();
        // Signed out, the uploading list is empty and its heading GONE; after signIn, passing the
        // session to onResult must fill in two rows without reopening the screen.
        assertEquals(0, settings.binding.recyclerUploading.getAdapter().getItemCount());
        assertEquals(View.GONE, settings.binding.textUploading.getVisibility());

        signIn(true);
        settings.onResult(AccountHelper.INSTANCE.getSession());
        assertEquals(2, settings.binding.recyclerUploading.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, settings.binding.textUploading.getVisibility());
    }

    @Test
    @Config(qualifiers = "h640dp") // a phone on which the Recording list starts within the first screenful
    public void recordFilterKeepsOnlyTheBasePortRowOfHybridLearning() throws InterruptedException {
        MainSettingsFragment settings = openSettings();
        waitForVideoSizes(settings);
        // The record filter keeps one hybrid-learning row; three recording rows must be laid out,
        // video quality among them, and About stays hidden.
        settings.binding.root.findViewById(R.id.rb_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, settings.binding.recyclerHybridLearning.getAdapter().getItemCount());
        assertEquals("the screen lays out every recording row", 3, settings.binding.recyclerRecording.getChildCount());
        assertNotNull(row(settings.binding.recyclerRecording, context.getString(R.string.video_quality_pref_title)));
        assertEquals(View.GONE, settings.binding.layoutAbout.getVisibility());
    }

    /** A phone with a removable card as well: the app's movies folder exists on both volumes. */
    @Implements(className = "android.app.ContextImpl")
    public static class ShadowTwoVolumes extends ShadowContextImpl {
        /**
         * Returns the usual external files dir plus a folder card/<type> created two levels above
         * it, so the app sees a second volume.
         */
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            File card = new File(getExternalFilesDir(type).getParentFile().getParentFile(), "card/" + type);
            card.mkdirs();
            return new File[]{getExternalFilesDir(type), card};
        }
    }

    @Test
    @Config(shadows = ShadowTwoVolumes.class)
    public void storageRowShowsOnlyWithASecondVolume() {
        // Under ShadowTwoVolumes the storage row exists and opens StorageSelectionFragment; the
        // next test, with a single volume, finds no such row.
        MainSettingsFragment settings = openSettings();
        View storage = row(settings.binding.recyclerRecording, context.getString(R.string.storage_selection_pref_title));
        storage.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.requireActivity().getSupportFragmentManager().findFragmentByTag(StorageSelectionFragment.TAG).isVisible());
    }

    @Test
    public void storageRowIsLeftOutWithOneVolume() {
        MainSettingsFragment settings = openSettings();
        assertNull(row(settings.binding.recyclerRecording, context.getString(R.string.storage_selection_pref_title)));
    }
}
