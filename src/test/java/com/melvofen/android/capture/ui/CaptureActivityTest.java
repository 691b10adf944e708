package com.melvofen.android.capture.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.CamcorderProfile;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.R;
import com.melvofen.android.capture.multitrack.CaptureManager;
import com.melvofen.android.capture.multitrack.MultiTrackRecorder;
import com.melvofen.android.ui.activity.MainActivity;

import app.capture.CaptureFragment;
import app.capture.internal.CaptureCamera2;
import app.capture.view.AspectTextureView;
import app.state.CaptureSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/** The capture screen, opened from Home's record button, with a camera, encoders and a mic from Robolectric's shadows. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CaptureActivityTest {

    @Before
    public void phone() {
        Context app = RuntimeEnvironment.getApplication();
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics camera = shadowOf(characteristics);
        camera.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.PRIVATE, new Size(1920, 1080))
                .addOutputSize(ImageFormat.PRIVATE, new Size(1280, 720)).build());
        camera.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        camera.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        camera.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        camera.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_1080P, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_1080P, 2, 2, 8000000, 30, 1920, 1080, 3, 96000, 48000, 2));
        encoder("video/avc", "enc.avc");
        encoder("audio/mp4a-latm", "enc.aac");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MelvofenCapture.getInstance().enabled = true;
        // Android makes the app's folder on external storage when it is asked for; Robolectric doesn't
        // and a phone's storage has free space (4 GB here)
        for (java.io.File movies : app.getExternalFilesDirs(android.os.Environment.DIRECTORY_MOVIES)) {
            movies.mkdirs();
            org.robolectric.shadows.ShadowStatFs.registerStats(movies, 2_000_000, 1_000_000, 1_000_000);
        }
        // set at start by the splash loader, which this test skips
        CaptureSettings.preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Registers an encoder for mime as a phone lists it (multi-camera tests use it too). */
    public static void encoder(String mime, String name) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format).setIsEncoder(true);
        // profile levels as a phone's encoders list them; without them findEncoderForFormat finds none for
        // the recorder's formats (1080p H.264; AAC LC) and it gets a nameless codec with 512-byte buffers
        if (mime.startsWith("video")) caps.setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{profileLevel(
                        MediaCodecInfo.CodecProfileLevel.AVCProfileHigh, MediaCodecInfo.CodecProfileLevel.AVCLevel42)});
        else caps.setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{profileLevel(
                MediaCodecInfo.CodecProfileLevel.AACObjectLC, 0)});
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true)
                .setCapabilities(caps.build()).build());
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in));
        ShadowMediaCodec.addEncoder(mime, copy);
        ShadowMediaCodec.addEncoder(name, copy);
    }

    private static MediaCodecInfo.CodecProfileLevel profileLevel(int profile, int level) {
        MediaCodecInfo.CodecProfileLevel pl = new MediaCodecInfo.CodecProfileLevel();
        pl.profile = profile;
        pl.level = level;
        return pl;
    }

    private org.robolectric.android.controller.ActivityController<CaptureActivity> screen;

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

    /** Runs the main looper and the camera, mic and recorder threads until they are quiet. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(CaptureCamera2.SingletonHolder.instance.cameraThread.getLooper()).idle();
            shadowOf(CaptureCamera2.SingletonHolder.instance.sessionThread.getLooper()).idle();
            shadowOf(MultiTrackRecorder.SingletonHolder.INSTANCE.handlerThread.getLooper()).idle();
            shadowOf(app.capture.internal.AudioCapture.InstanceHolder.INSTANCE.mStartStopThread.getLooper()).idle();
            shadowOf(com.melvofen.android.capture.multitrack.AudioSourcesManager.InstanceHolder.INSTANCE.workThread.getLooper()).idle();
            try {
                app.data.ProjectRepository.executor.submit(() -> { }).get();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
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
        // The host's GPU makes the preview's surface; Robolectric has none, so the test hands it one.
        AspectTextureView preview = find(activity.getWindow().getDecorView(), AspectTextureView.class);
        SurfaceTexture texture = new SurfaceTexture(0);
        preview.setSurfaceTexture(texture);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1920, 1080);
        settle();
        return activity;
    }

    /** The mic's 20 ms notifications, as AudioRecord's native thread sends them; Robolectric sends none. */
    public static void micTicks(int count) {
        app.capture.internal.AudioCapture mic = app.capture.internal.AudioCapture.InstanceHolder.INSTANCE;
        for (int i = 0; i < count; i++) {
            mic.mCallbackHandler.post(() -> { if (mic.mAudioRecord != null) mic.mPositionListener.onPeriodicNotification(mic.mAudioRecord); });
            settle();
        }
    }

    /** Camera frames into the encoder's input surface (the last one ends the stream, as signalEndOfInputStream does); Robolectric's codec has no surface input. */
    public static void cameraFrames(int first, int count, boolean end) {
        MultiTrackRecorder recorder = MultiTrackRecorder.SingletonHolder.INSTANCE;
        for (int i = first; i < first + count; i++) {
            // the recorder hands each encoded frame straight back, so the encoder offers input 0 again
            final int index = 0;
            final int flags = end && i == first + count - 1 ? android.media.MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0;
            final long timeUs = System.nanoTime() / 1000;
            recorder.handler.post(() -> {
                recorder.videoCodec.queueInputBuffer(index, 0, 5, timeUs, flags);
            });
            settle();
        }
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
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
        cameraFrames(0, 3, false);
        micTicks(10);
        // a stop within 2 s of the start is refused (PROTECTED); that window runs on the wall clock
        ((app.throttle.ProtectionTimer) manager.protectionChecker).lastOpenedAt -= 3000;
        record.performClick();
        settle();
        cameraFrames(3, 1, true);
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
}
