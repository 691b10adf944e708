package com.melvofen.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import app.capture.internal.AudioCapture;
import app.capture.internal.CaptureCamera2;

import com.melvofen.android.capture.multitrack.AudioSourcesManager;
import com.melvofen.android.capture.multitrack.MultiTrackRecorder;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The phone around the app under Robolectric, shared by the start command and the tests: its hardware
 * (a back camera with its sizes, camcorder profile and encoders, an orientation sensor, free storage,
 * telephony, Wi-Fi, permissions as a user grants them), the host pieces Robolectric lacks (the preview's
 * SurfaceTexture, the microphone's notifications and the camera's frames while capture runs, the jobs
 * the app schedules) and what happens to a phone (battery, storage, network, rotation, a picked video).
 * Its shadows (jobs, the muxer and the media reads here; ResultReceiver and TaskStackBuilder's starts beside the tests that need them) are
 * listed in robolectric.properties, so that every test and the start command run on the same phone.
 */
public final class Phone {
    private Phone() {
    }

    /**
     * The screen stops and its saved state goes through a Parcel, as Android keeps it when an activity
     * stops; returns the Bundle to make the screen again from.
     */
    public static Bundle stoppedAndParcelled(ActivityController<?> screen) {
        Bundle state = new Bundle();
        screen.pause().stop().saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        restored.setClassLoader(Phone.class.getClassLoader());
        return restored;
    }

    /** A phone ready for the app: call before its first activity starts. */
    public static void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics camera = shadowOf(characteristics);
        camera.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, org.robolectric.shadows.StreamConfigurationMapBuilder.newBuilder()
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
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY, true);
        storage(4000);
        network("wifi");
        battery(80, false);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /** Registers an encoder for mime as a phone lists it. */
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

    // ---- capture's host pieces ----

    /** Runs the main looper and the camera, mic and recorder threads until they are quiet. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(CaptureCamera2.SingletonHolder.instance.cameraThread.getLooper()).idle();
            shadowOf(CaptureCamera2.SingletonHolder.instance.sessionThread.getLooper()).idle();
            shadowOf(MultiTrackRecorder.SingletonHolder.INSTANCE.handlerThread.getLooper()).idle();
            shadowOf(AudioCapture.InstanceHolder.INSTANCE.mStartStopThread.getLooper()).idle();
            shadowOf(AudioSourcesManager.InstanceHolder.INSTANCE.workThread.getLooper()).idle();
            try {
                app.data.ProjectRepository.executor.submit(() -> { }).get();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's GPU makes each shown TextureView's surface; Robolectric makes none. True if it handed one out. */
    public static boolean surfaces(View view) {
        boolean handed = false;
        if (view instanceof TextureView && view.isAttachedToWindow() && !((TextureView) view).isAvailable()
                && ((TextureView) view).getSurfaceTextureListener() != null) {
            TextureView preview = (TextureView) view;
            SurfaceTexture texture = new SurfaceTexture(0);
            preview.setSurfaceTexture(texture);
            preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, preview.getWidth(), preview.getHeight());
            handed = true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) handed |= surfaces(((ViewGroup) view).getChildAt(i));
        }
        return handed;
    }

    /** The mic's 20 ms notifications, as AudioRecord's native thread sends them; Robolectric sends none. */
    public static void micTicks(int count) {
        AudioCapture mic = AudioCapture.InstanceHolder.INSTANCE;
        for (int i = 0; i < count; i++) {
            mic.mCallbackHandler.post(() -> { if (mic.mAudioRecord != null) mic.mPositionListener.onPeriodicNotification(mic.mAudioRecord); });
            settle();
        }
    }

    /**
     * Camera frames into the encoder's input surface (the last one ends the stream, as signalEndOfInputStream
     * does); Robolectric's codec has no surface input. The recorder hands each frame straight back, so input 0.
     */
    public static void cameraFrames(int count, boolean end) {
        MultiTrackRecorder recorder = MultiTrackRecorder.SingletonHolder.INSTANCE;
        for (int i = 0; i < count; i++) {
            int flags = end && i == count - 1 ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0;
            long timeUs = System.nanoTime() / 1000;
            recorder.handler.post(() -> recorder.videoCodec.queueInputBuffer(0, 0, 5, timeUs, flags));
            settle();
        }
    }

    /**
     * {@code millis} pass on the phone, for the main looper's clock and the app's own threads alike, in
     * 20 ms steps, as fast as the host's clock (which the app's own clock calls read): a step the host takes longer
     * over moves the phone's clock on as far. While capture is on screen the mic notifies every 20 ms and the camera
     * sends a frame every 40 ms (and ends the video stream once the recorder asks for it); the orientation sensor
     * reports every 200 ms; scheduled jobs run. Screen frames come as the clock reaches them where Robolectric's own
     * vsync is paused, as the start command does (it moves the clock on by a frame at each request).
     */
    public static void passTime(long millis, Activity top) {
        long start = System.nanoTime();
        for (long t = 0; t < millis; ) {
            long before = t;
            t += Math.min(millis - t, Math.max(20, (System.nanoTime() - start) / 1_000_000 - t));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t - before));
            surfaces(top.getWindow().getDecorView());
            if (top instanceof com.melvofen.android.capture.ui.CaptureActivity) {
                MultiTrackRecorder recorder = MultiTrackRecorder.SingletonHolder.INSTANCE;
                MultiTrackRecorder.CodecState video = recorder.recording && recorder.videoCodec != null ? recorder.codecStates.get(recorder.videoCodec) : null;
                if (video != null && (video.state == 3 || video.state == 2 && t / 40 > before / 40)) cameraFrames(1, video.state == 3);
                micTicks((int) (t / 20 - before / 20));
            }
            if (t / 200 > before / 200) orientationReading();
            Jobs.run();
            try {
                Thread.sleep(Math.max(0, t - (System.nanoTime() - start) / 1_000_000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- what happens to the phone ----

    /** The phone's battery at {@code level} %, on its charger or not, as BatteryManager and its broadcast report it. */
    public static void battery(int level, boolean charging) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, level);
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIsCharging(charging);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_STATUS, charging ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, charging ? BatteryManager.BATTERY_PLUGGED_AC : 0));
    }

    /** {@code mb} megabytes free on the phone's storage (Android makes the app's folders when asked for; Robolectric doesn't). */
    public static void storage(long mb) {
        Context app = RuntimeEnvironment.getApplication();
        List<File> places = new ArrayList<>(List.of(app.getExternalFilesDirs(Environment.DIRECTORY_MOVIES)));
        places.add(app.getExternalFilesDir(null));
        places.add(app.getFilesDir());
        for (File place : places) {
            place.mkdirs();
            ShadowStatFs.registerStats(place, 2_000_000, (int) (mb * 256), (int) (mb * 256));
        }
    }

    /** The phone's active network: "wifi", "mobile" or "none", with the broadcast Android sends on a change. */
    public static void network(String kind) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        int type = kind.equals("mobile") ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI;
        shadowOf(manager).setActiveNetworkInfo(kind.equals("none") ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // sticky, as Android's is: a receiver registered later hears the network at once
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, type).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, kind.equals("none")));
    }

    /**
     * The phone is turned to landscape (from portrait) or back: the orientation sensor reports it, the display
     * rotates, and the new configuration is returned for the activities on screen.
     */
    public static Configuration rotate() {
        Context app = RuntimeEnvironment.getApplication();
        boolean land = app.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        // gravity along the edge that now points down (the left side in landscape, the bottom in portrait): the sensor
        // reports the turn before the display follows it
        gravity = land ? new float[]{9.81f, 0, 0} : new float[]{0, 9.81f, 0};
        orientationReading();
        RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
        shadowOf(((android.hardware.display.DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(0))
                .setRotation(land ? Surface.ROTATION_90 : Surface.ROTATION_0);
        return app.getResources().getConfiguration();
    }

    private static float[] gravity = {0, 9.81f, 0};

    /** The accelerometer's reading of the phone's present position to its listeners; a phone's sensor keeps reporting. */
    public static void orientationReading() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), gravity.clone()).setTimestamp(System.nanoTime()).build());
    }

    /** The phone's media store and framework: the videos on the phone by id, with their path, length and video track. */
    public static class Media extends ContentProvider {
        static final Map<String, String> paths = new LinkedHashMap<>();
        /** each picked video's length by its path, and the copies already made readable */
        static final Map<String, Integer> lengths = new HashMap<>();
        static final Set<String> seen = new HashSet<>();
        /** each video's length by the file it is (its inode), which a rename keeps */
        static final Map<Object, Integer> files = new java.util.concurrent.ConcurrentHashMap<>();

        /**
         * A copy of a picked video (the app keeps one of each import among its recordings) reads as the video does:
         * the phone reads a file by its content, Robolectric by its path.
         */
        public static void copies() {
            if (lengths.isEmpty()) return;
            List<File> places = new ArrayList<>(List.of(RuntimeEnvironment.getApplication().getExternalFilesDirs(Environment.DIRECTORY_MOVIES)));
            places.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES));
            for (File place : places) {
                try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(place.toPath())) {
                    files.map(java.nio.file.Path::toFile).filter(f -> f.isFile() && !seen.contains(f.getAbsolutePath())).forEach(f ->
                            lengths.forEach((picked, millis) -> {
                                if (sameContent(f, new File(picked)) && seen.add(f.getAbsolutePath())) readable(f.getAbsolutePath(), millis);
                            }));
                } catch (java.io.IOException | java.io.UncheckedIOException e) {
                    // no videos there yet
                }
            }
        }

        private static boolean sameContent(File a, File b) {
            try {
                return a.length() == b.length() && java.nio.file.Files.mismatch(a.toPath(), b.toPath()) == -1;
            } catch (java.io.IOException e) {
                return false;
            }
        }

        /** Puts {@code file} in the media store, {@code seconds} long; returns its content Uri, as the picker answers it. */
        public static Uri add(File file, int seconds) {
            String path = file.getAbsolutePath();
            readable(path, seconds * 1000);
            lengths.put(path, seconds * 1000);
            String id = String.valueOf(paths.size() + 1);
            paths.put(id, path);
            return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
        }

        /**
         * The phone's media framework reads the video at {@code path}: its length, a player for it, its video track
         * (Extractor). It knows the file, not the path, so a rename carries the length along.
         */
        public static void readable(String path, int millis) {
            Object file = file(path);
            if (file != null) files.put(file, millis);
            follow(path);
        }

        /** The length of the video now at {@code path}, or null where the phone reads no video. */
        static Integer length(String path) {
            Object file = file(path);
            return file == null ? null : files.get(file);
        }

        /** Before a read: Robolectric's retriever and player, which know paths, learn the video now at {@code path}. */
        static void follow(String path) {
            Integer millis = length(path);
            if (millis == null) return;
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(millis, 0));
        }

        private static Object file(String path) {
            try {
                return java.nio.file.Files.readAttributes(new File(path).toPath(), java.nio.file.attribute.BasicFileAttributes.class).fileKey();
            } catch (java.io.IOException e) {
                return null;
            }
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String path = paths.get(uri.getLastPathSegment());
            if (path != null) cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "video/mp4"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** MediaMuxer as the phone's: a video it writes can be read back by the media framework, as long as its samples span. */
    @Implements(MediaMuxer.class)
    public static class Muxer extends ShadowMediaMuxer {
        private static final Map<Long, String> paths = new java.util.concurrent.ConcurrentHashMap<>();
        private static final Map<Long, long[]> spans = new java.util.concurrent.ConcurrentHashMap<>();
        @RealObject
        private MediaMuxer muxer;

        @Override
        @Implementation
        protected void __constructor__(String path, int format) throws java.io.IOException {
            super.__constructor__(path, format);
            paths.put(ReflectionHelpers.getField(muxer, "mNativeObject"), path);
        }

        @Implementation
        protected static void nativeWriteSampleData(long context, int track, java.nio.ByteBuffer data, int offset, int size, long timeUs, int flags) {
            ShadowMediaMuxer.nativeWriteSampleData(context, track, data, offset, size, timeUs, flags);
            // first, last and the last sample's duration (the step to it), which an mp4's length takes in
            spans.merge(context, new long[]{timeUs, timeUs, 0}, (a, b) -> new long[]{Math.min(a[0], b[0]), Math.max(a[1], b[1]),
                    b[1] > a[1] ? b[1] - a[1] : a[2]});
        }

        @Implementation
        protected static void nativeStop(long context) {
            ShadowMediaMuxer.nativeStop(context);
            long[] span = spans.remove(context);
            String path = paths.remove(context);
            if (path != null) Media.readable(path, span == null ? 0 : (int) ((span[1] - span[0] + span[2]) / 1000));
        }
    }

    /** MediaMetadataRetriever as the phone's: it reads the video now at the path (Media.follow). */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        @Override
        @Implementation
        protected void setDataSource(String path) {
            Media.follow(path);
            super.setDataSource(path);
        }
    }

    /** MediaPlayer as the phone's: it plays the video now at the path (Media.follow). */
    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        @Override
        @Implementation
        protected void setDataSource(String path) throws java.io.IOException {
            Media.follow(path);
            super.setDataSource(path);
        }
    }

    /**
     * MediaExtractor as the phone's: a video the media framework reads (Media.readable) has one H.264 track with
     * a frame each 40 ms across its length and a sync frame each second; another file has no track.
     */
    @Implements(MediaExtractor.class)
    public static class Extractor {
        private static final long FRAME_US = 40_000;
        private static final long SYNC_US = 1_000_000;
        private static final byte[] FRAME = {1, 2, 3, 4, 5, 6, 7, 8};
        private long lengthUs = -1;
        private boolean selected;
        private long timeUs;

        @Implementation
        protected void setDataSource(String path) {
            Integer millis = Media.length(path);
            lengthUs = millis == null ? -1 : millis * 1000L;
            timeUs = 0;
        }

        @Implementation
        protected int getTrackCount() {
            return lengthUs < 0 ? 0 : 1;
        }

        @Implementation
        protected MediaFormat getTrackFormat(int index) {
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", 640, 360);
            format.setLong(MediaFormat.KEY_DURATION, lengthUs);
            return format;
        }

        @Implementation
        protected void selectTrack(int index) {
            selected = true;
        }

        @Implementation
        protected void unselectTrack(int index) {
            selected = false;
        }

        @Implementation
        protected int getSampleTrackIndex() {
            return selected && timeUs < lengthUs ? 0 : -1;
        }

        @Implementation
        protected long getSampleTime() {
            return getSampleTrackIndex() < 0 ? -1 : timeUs;
        }

        @Implementation
        protected int getSampleFlags() {
            return getSampleTrackIndex() >= 0 && timeUs % SYNC_US == 0 ? MediaExtractor.SAMPLE_FLAG_SYNC : 0;
        }

        @Implementation
        protected int readSampleData(java.nio.ByteBuffer buffer, int offset) {
            if (getSampleTrackIndex() < 0) return -1;
            buffer.clear().position(offset);
            buffer.put(FRAME).limit(offset + FRAME.length).position(offset);
            return FRAME.length;
        }

        @Implementation
        protected boolean advance() {
            if (getSampleTrackIndex() < 0) return false;
            timeUs += FRAME_US;
            return timeUs < lengthUs;
        }

        @Implementation
        protected void seekTo(long us, int mode) {
            long second = Math.max(0, Math.min(us, lengthUs - 1)) / SYNC_US * SYNC_US;
            boolean later = mode == MediaExtractor.SEEK_TO_NEXT_SYNC || mode == MediaExtractor.SEEK_TO_CLOSEST_SYNC && us - second >= SYNC_US / 2;
            timeUs = later && second + SYNC_US < lengthUs ? second + SYNC_US : second;
        }
    }

    // ---- scheduled jobs ----

    /**
     * JobScheduler as the phone's runs it: a job's work items are kept (Robolectric drops them), and Jobs.run
     * binds the job's service and starts it with its parameters, handing it the work as it dequeues it.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        private static final Map<Integer, JobInfo> due = new LinkedHashMap<>();
        private static final Map<Integer, Deque<JobWorkItem>> work = new LinkedHashMap<>();

        @Override
        @Implementation
        public int schedule(JobInfo job) {
            synchronized (due) {
                due.put(job.getId(), job);
            }
            return super.schedule(job);
        }

        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem item) {
            synchronized (due) {
                work.computeIfAbsent(job.getId(), id -> new ArrayDeque<>()).add(item);
            }
            return schedule(job);
        }

        @Resetter
        public static void reset() {
            synchronized (due) {
                due.clear();
                work.clear();
            }
        }

        /** Starts each job that is due; its service takes its work on its own threads and says when it is done. */
        public static void run() {
            List<JobInfo> starting;
            synchronized (due) {
                starting = new ArrayList<>(due.values());
                due.clear();
            }
            for (JobInfo job : starting) {
                org.robolectric.android.controller.ServiceController<? extends android.app.Service> service =
                        Robolectric.buildService(serviceClass(job)).create();
                Binder callback = new Binder();
                IJobCallback calls = (IJobCallback) Proxy.newProxyInstance(Phone.class.getClassLoader(), new Class<?>[]{IJobCallback.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder":
                            return callback;
                        case "dequeueWork":
                            synchronized (due) {
                                Deque<JobWorkItem> items = work.get(job.getId());
                                return items == null ? null : items.poll();
                            }
                        case "completeWork":
                        case "equals":
                            return method.getName().equals("completeWork") || proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "jobFinished":
                            new android.os.Handler(Looper.getMainLooper()).post(service::destroy);
                            return null;
                        default:
                            return null;
                    }
                });
                callback.attachInterface(calls, IJobCallback.class.getName());
                JobParameters params = new JobParameters(callback, null, job.getId(), job.getExtras(), job.getTransientExtras(),
                        null, 0, false, false, false, null, null, null);
                try {
                    IJobService.Stub.asInterface(service.get().onBind(new Intent().setComponent(job.getService()))).startJob(params);
                } catch (android.os.RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        @SuppressWarnings("unchecked")
        private static Class<? extends android.app.Service> serviceClass(JobInfo job) {
            try {
                return (Class<? extends android.app.Service>) Class.forName(job.getService().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
