package app.capture3;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.CamcorderProfile;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.util.Pair;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.R;
import com.melvofen.android.capture.ui.CaptureActivity;

import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;

import app.api.callback.MelvofenCloudApiHelper;
import app.login.AccountHelper;
import app.state.CaptureSettings;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import android.graphics.SurfaceTexture;

import app.capture.internal.AudioCapture;
import app.capture.internal.CaptureCamera2;
import app.capture.view.AspectTextureView;
import com.melvofen.android.capture.multitrack.AudioSourcesManager;
import com.melvofen.android.capture.multitrack.MultiTrackRecorder;

import standin.cloud.CloudServer;
import standin.pubnub.PubNubServer;

/** Shared steps of the multi-camera tests: a phone with a camera, the cloud and messaging stand-ins, capture's left panel. */
final class McScreens {
    static CloudServer cloud;
    static PubNubServer messaging;

    private McScreens() {
    }

    /** The stand-ins, once per test class (AccountHelper keeps the first API URL). */
    static void servers() {
        Application app = RuntimeEnvironment.getApplication();
        if (cloud == null) {
            cloud = CloudServer.start(app.getString(R.string.client_id), app.getString(R.string.client_secret_key));
            messaging = PubNubServer.start();
            System.setProperty(MCSessionManager.ORIGIN_PROPERTY, messaging.origin());
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.api_url_key), cloud.baseUrl()).commit();
    }

    static void stopServers() {
        if (cloud != null) cloud.stop();
        if (messaging != null) messaging.stop();
    }

    /** Signs up a new account (paid when plan is given) and signs the app in with it. */
    static void signIn(String email, String plan) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MelvofenCloudApiHelper.LoginRequest signUp = new MelvofenCloudApiHelper.LoginRequest();
        signUp.setEmail(email);
        signUp.setPassword("secret1");
        Pair<Map<String, String>, String> params = signUp.buildParams();
        String token = MelvofenCloudApiHelper.INSTANCE.createApi(app, null).signUp(params.first, params.second).execute().body().getSuccess().getToken();
        if (plan != null) cloud.setPlan(email, plan);
        AccountHelper.INSTANCE.fetchProfile(token, null);
        await(AccountHelper.INSTANCE::isLoggedIn);
    }

    /** A phone with a back camera, encoders, permissions and free storage. */
    static void phone() {
        Context app = RuntimeEnvironment.getApplication();
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics camera = shadowOf(characteristics);
        camera.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.PRIVATE, new Size(1920, 1080)).build());
        camera.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        camera.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        camera.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        camera.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_1080P, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_1080P, 2, 2, 8000000, 30, 1920, 1080, 3, 96000, 48000, 2));
        com.melvofen.android.capture.ui.CaptureActivityTest.encoder("video/avc", "enc.avc");
        com.melvofen.android.capture.ui.CaptureActivityTest.encoder("audio/mp4a-latm", "enc.aac");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MelvofenCapture.getInstance().enabled = true;
        for (java.io.File movies : app.getExternalFilesDirs(android.os.Environment.DIRECTORY_MOVIES)) {
            movies.mkdirs();
            org.robolectric.shadows.ShadowStatFs.registerStats(movies, 2_000_000, 1_000_000, 1_000_000);
        }
        CaptureSettings.preferences = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Waits while the main looper runs (the session's network work is on other threads). */
    static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("reached in time", done.getAsBoolean());
    }

    static CaptureActivity openCapture() {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Capture with its camera previewing and the mic running, ready to record. */
    static CaptureActivity openCaptureReadyToRecord() {
        CaptureActivity activity = openCapture();
        settle();
        // The host's GPU makes the preview's surface; Robolectric has none, so the test hands it one.
        AspectTextureView preview = find(activity.getWindow().getDecorView(), AspectTextureView.class);
        SurfaceTexture texture = new SurfaceTexture(0);
        preview.setSurfaceTexture(texture);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1920, 1080);
        settle();
        micTicks(2);
        return activity;
    }

    /** The mic's 20 ms notifications, as AudioRecord's native thread sends them; Robolectric sends none. */
    static void micTicks(int count) {
        AudioCapture mic = AudioCapture.InstanceHolder.INSTANCE;
        for (int i = 0; i < count; i++) {
            mic.mCallbackHandler.post(() -> { if (mic.mAudioRecord != null) mic.mPositionListener.onPeriodicNotification(mic.mAudioRecord); });
            settle();
        }
    }

    /** Runs the main looper and the camera, mic and recorder threads until they are quiet. */
    static void settle() {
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

    /**
     * Camera frames into the encoder's input surface (the last one ends the stream, as signalEndOfInputStream
     * does); Robolectric's codec has no surface input. The recorder hands each frame straight back, so input 0.
     */
    static void cameraFrames(int count, boolean end) {
        MultiTrackRecorder recorder = MultiTrackRecorder.SingletonHolder.INSTANCE;
        for (int i = 0; i < count; i++) {
            int flags = end && i == count - 1 ? android.media.MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0;
            long timeUs = System.nanoTime() / 1000;
            recorder.handler.post(() -> recorder.videoCodec.queueInputBuffer(0, 0, 5, timeUs, flags));
            settle();
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps an item of capture's left panel by its title. */
    static void tapLeftPanel(CaptureActivity activity, int title) {
        RecyclerView panel = activity.findViewById(R.id.recycler_view_left_panel);
        panel.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 400, 1200);
        String text = activity.getString(title);
        for (int i = 0; i < panel.getChildCount(); i++) {
            View item = panel.getChildAt(i);
            if (item instanceof TextView && text.contentEquals(((TextView) item).getText())) {
                item.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no panel item " + text);
    }

    /** Opens the multi-camera screen from the left panel, past its first-run onboarding. */
    static MCFragment openMultiCamera(CaptureActivity activity) {
        tapLeftPanel(activity, R.string.multicamera);
        Fragment onboarding = activity.getSupportFragmentManager().findFragmentByTag(app.onboarding.McOnboardingFragment.TAG);
        if (onboarding != null && onboarding.getView() != null) {
            onboarding.getView().findViewById(R.id.icon_close).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        MCFragment mc = (MCFragment) activity.getSupportFragmentManager().findFragmentByTag(MCFragment.TAG);
        assertNotNull("multi-camera screen open", mc);
        return mc;
    }

    static String pin(MCFragment mc) {
        View v = mc.requireView();
        StringBuilder pin = new StringBuilder();
        for (int id : new int[]{R.id.text_pin1, R.id.text_pin2, R.id.text_pin3, R.id.text_pin4, R.id.text_pin5}) {
            TextView digit = v.findViewById(id);
            if (digit.getVisibility() == View.VISIBLE) pin.append(digit.getText());
        }
        return pin.toString();
    }

    static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static DialogFragment dialog(CaptureActivity activity, String tag) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tag.equals(f.getTag()) && f instanceof DialogFragment) return (DialogFragment) f;
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (tag.equals(child.getTag()) && child instanceof DialogFragment) return (DialogFragment) child;
            }
        }
        return null;
    }

    /** A student's phone: a PubNub client on the stand-in with the given session keys. */
    static PubNub student(String subscribeKey, String publishKey, String uuid) {
        PNConfiguration config = new PNConfiguration();
        config.setSubscribeKey(subscribeKey);
        config.setPublishKey(publishKey);
        config.setUuid(uuid);
        config.setOrigin(messaging.origin());
        config.setSecure(false);
        return new PubNub(config);
    }

    /** A student's phone that joins the session on its pin's channel, with its state (index and battery). */
    static PubNub join(String pin, String phone, int index, double battery) {
        Application app = RuntimeEnvironment.getApplication();
        // the keys the cloud stand-in hands out with the session
        PubNub student = student("sub-" + app.getString(R.string.client_id), "pub-" + app.getString(R.string.client_id), phone);
        java.util.List<String> channel = java.util.Collections.singletonList("multicam-" + pin);
        student.subscribe().channels(channel).execute();
        Map<String, Object> state = new java.util.LinkedHashMap<>();
        state.put("version", 6);
        state.put("supported_version", 5);
        state.put("role", "student");
        state.put("student_index", index);
        state.put("interrupted", false);
        state.put("pause_available", true);
        state.put("platform", "android");
        state.put("battery_level", battery);
        try {
            student.setPresenceState().channels(channel).state(state).sync();
        } catch (com.pubnub.api.PubNubException e) {
            throw new AssertionError(e);
        }
        return student;
    }

    static ViewGroup root(MCFragment mc) {
        return (ViewGroup) mc.requireView();
    }
}
