/*
 * Drives one Camera2 device for preview and recording. The constructor resolves a camera id from a
 * stored index and starts a camera thread and a session thread. openCamera reads characteristics,
 * builds the recorder profile, picks a preview size and opens the device; onOpened then starts a
 * capture session through startCaptureSessionInternal. The device and session callbacks keep the
 * volatile cameraDevice and captureSession fields current, and the closing, closingSession and
 * reopenPending flags chain a session close into a device close. releaseInternal waits for both
 * fields to become null before it blanks the preview texture and resets cached state, and the
 * callbacks act only while isInitialized is true.
 */
package app.capture.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.utils.ThreadUtils;
import com.melvofen.android.utils.MediaUtils;
import com.melvofen.android.utils.Logger;
import com.melvofen.android.utils.AppPreferences;

import app.capture.view.AspectTextureView;
import app.capture2.DeviceMessageListener;
import app.capture2.OperationCallback;
import camera.video.VideoQualityHelper;
import camera.video.VideoRecordingUtils;
import app.camera.CameraCharacteristicsUtils;
import math.Utils;
import app.capture.status.ErrorCode;
import app.video.VideoQualityOption;
import androidx.preference.PreferenceManager;
import reporting.ErrorReporter;
import tasks.ActionRunnable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Performs all operations with device camera
 *
 */
public class CaptureCamera2 {
    private static final String LOG_TAG = "CAPTURE!";

    /**
     * Upper bounds for the display-derived preview limits in openCamera, applied after the limits
     * are swapped for orientation.
     */
    private static final int MAX_PREVIEW_WIDTH = 1920;

    private static final int MAX_PREVIEW_HEIGHT = 1080;

    /**
     * Used for system services and preferences; the shared instance in SingletonHolder passes the
     * application-wide capture object here.
     */
    public final Context context;

    public final CameraManager cameraManager;

    @Nullable
    public String currentCameraId;

    public CameraCharacteristics cameraCharacteristics;

    /**
     * Index into cameraIdList; it is also the key of videoSizesMap and is written to preferences
     * in openCamera.
     */
    public int cameraIndex;

    public String[] cameraIdList;

    /**
     * Chosen in openCamera by chooseOptimalSize; while it is null, configureTransform and
     * startCaptureSessionInternal return early.
     */
    public Size previewSize;

    /**
     * Rebuilt for each session in startCaptureSessionInternal; captureRequest is built from it and
     * becomes the repeating request in onConfigured.
     */
    public CaptureRequest.Builder requestBuilder;

    public CaptureRequest captureRequest;

    /**
     * Volatile because releaseInternal spins on this field and captureSession while callbacks on
     * the session thread clear them.
     */
    public volatile CameraDevice cameraDevice;

    public volatile CameraCaptureSession captureSession;

    /**
     * Set through setupRecorder on the shared instance; when present, its frame size fixes the
     * aspect ratio of the preview size.
     */
    public CamcorderProfile profile;

    /**
     * Supplies the preview SurfaceTexture and receives the transform matrix; releaseInternal
     * clears it, so it must be set again before the next session.
     */
    public AspectTextureView transformableView;

    /**
     * Delivered once with the open result; after a direct delivery notifyOpenCallback clears it.
     */
    @Nullable
    public OperationCallback openCallback;

    /**
     * When set, open results are posted here as an ActionRunnable instead of being delivered on
     * the calling thread.
     */
    @Nullable
    public Handler callbackHandler;

    public volatile boolean isInitialized;

    /**
     * Runs posted tasks through cameraHandler, including the reopen and error tasks from
     * deviceCallback and the work from startCaptureSession.
     */
    public HandlerThread cameraThread;

    /**
     * openCamera and createCaptureSession pass sessionHandler, so device and session callbacks
     * arrive on this thread.
     */
    @Nullable
    public HandlerThread sessionThread;

    @Nullable
    public Handler cameraHandler;
    @Nullable
    public Handler sessionHandler;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Video quality options per camera index.
    public final Map<Integer, VideoQualityOption> videoSizesMap = new HashMap<>();

    // Listeners notified about video sizes on the main thread. See {@link #notifyVideoSizes} for details.
    public final Collection<DeviceMessageListener> videoSizesCallbacks = new ArrayList<>();
    // Need to keep display rotation to restore camera rotation after reopening camera.
    public Integer pendingRotation = null;
    // Current zoom level, reapplied to new capture requests
    public float zoomLevel = 1.0f;

    // Whether capture session or camera device closing is pending
    // Used to synchronize release process
    public volatile boolean closingSession = false;
    public volatile boolean closing = false;

    /**
     * Both are read from characteristics in openCamera; applyZoom does nothing until both are
     * present.
     */
    public Float maxDigitalZoom = null;
    public Rect sensorArraySize;
    /**
     * Stored by configureTransform; openCamera reads its width and height, so configureTransform
     * must run before openCamera.
     */
    public Size surfaceSize;
    /**
     * Wraps the view texture; each new session releases and replaces it, and applyZoom targets it
     * when no builder is given.
     */
    public Surface previewSurface;
    // Need to re-open camera after old device is closed
    public volatile boolean reopenPending;
    /**
     * Lets setDisplayRotation skip repeated calls with the same rotation.
     */
    public int lastDisplayRotation;

    /**
     * releaseInternal posts this 3000 ms after starting to close. If the close callbacks have not
     * cleared the device and session by then, it clears them so that the wait loop in
     * releaseInternal can end.
     */
    public final Runnable forceReleaseRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.log(Log.ERROR, LOG_TAG, "CC.mForceRelease.run()...");
            closingSession = false;
            captureSession = null;
            cameraDevice = null;
            Logger.log(Log.DEBUG, LOG_TAG, "CC.mForceRelease.run() is completed.");
        }
    };
    /**
     * Session callbacks run on sessionHandler, and each one first drops events that arrive while
     * the camera is not initialized.
     */
    public final CameraCaptureSession.StateCallback sessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onClosed(@NonNull CameraCaptureSession cameraCaptureSession) {
            if (!isInitialized) {
                Logger.log(Log.WARN, LOG_TAG, "CC.CaptureSessionCallback(): onClosed(): isInitialized = " + isInitialized);
                return;
            }
            // A close from an older session is ignored so that it cannot clear the current one.
            if (captureSession != cameraCaptureSession) return;
            captureSession = null;
            Logger.log(Log.DEBUG, LOG_TAG, "CC.CaptureSessionCallback(): onClosed(" + cameraCaptureSession.getDevice().getId() + ")");
            // closingSession is set only by releaseInternal, so a release closes the device after
            // the session. Setting closing first makes a late onConfigured ignore its session.
            if (cameraDevice != null && closingSession) {
                Logger.log(Log.DEBUG, LOG_TAG, "CC.CaptureSessionCallback(): onClosed(): closeCamera(" + cameraDevice.getId() + ")...");
                closingSession = false;
                closing = true;
                cameraDevice.close();
            }
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
            if (!isInitialized) {
                Logger.log(Log.WARN, LOG_TAG, "CC.CaptureSessionCallback(): onConfigureFailed(): isInitialized = " + isInitialized);
                return;
            }
            // Failures from sessions of an earlier device are ignored.
            if (cameraCaptureSession.getDevice() != cameraDevice) return;
            Logger.log(Log.ERROR, LOG_TAG, "CC.CaptureSessionCallback(): onConfigureFailed(" + cameraCaptureSession.getDevice().getId());
            notifyOpenCallback(ErrorCode.CAMERA_INITIALIZATION_FAILED);
        }

        @Override
        public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
            // While closing, a newly configured session is not stored or started.
            if (!isInitialized || closing) {
                Logger.log(Log.WARN, LOG_TAG, "CC.CaptureSessionCallback(): onConfigured(): isInitialized = " + isInitialized);
                return;
            }
            if (cameraDevice == null) return;
            if (cameraCaptureSession.getDevice() != cameraDevice) {
                Logger.log(Log.WARN, LOG_TAG, "CC.CaptureSessionCallback(): onConfigured(): cameraCaptureSession.getDevice() = " + cameraCaptureSession.getDevice() + " != mCameraDevice = " + cameraDevice);
                return;
            }
            try {
                Logger.log(Log.DEBUG, LOG_TAG, "CC.CaptureSessionCallback(): onConfigured(): try to call cameraCaptureSession.setRepeatingRequest...");
                mainHandler.post(new CameraSwitchTask(CaptureCamera2.this, 1));
                try {
                    // The session may already be closed; in that case it is not stored and no
                    // result is reported.
                    cameraCaptureSession.setRepeatingRequest(captureRequest, null, sessionHandler);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    return;
                }
                // Stored only after the repeating request is accepted, so
                // stopCaptureSessionInternal and releaseInternal see only a running session.
                captureSession = cameraCaptureSession;
                notifyOpenCallback(null);
            } catch (CameraAccessException e) {
                // At this point the field is cleared only if it already held this session.
                if (captureSession == cameraCaptureSession)
                    captureSession = null;
                Logger.log(Log.ERROR, LOG_TAG, "CC.CaptureSessionCallback(): onConfigured(" + cameraCaptureSession.getDevice().getId() + ") - CameraAccessException: " + e.getMessage());
                ErrorCode errorCode = ErrorCode.CAMERA_NOT_INITIALIZED;
                notifyOpenCallback(errorCode);
            }
        }
    };

    /**
     * Device callback that knows its camera, so tasks posted from it can reach the camera.
     */
    public abstract class CameraStateCallback extends CameraDevice.StateCallback {
        public final CaptureCamera2 camera = CaptureCamera2.this;
    }

    public final CameraStateCallback deviceCallback = new CameraStateCallback() {
        @Override
        public void onClosed(@NonNull CameraDevice cameraDevice1) {
            if (!isInitialized) {
                Logger.log(Log.WARN, LOG_TAG, "CC.CameraDeviceCallback(): onClosed(): isInitialized = " + isInitialized);
                return;
            }
            // Close events from a device that has since been replaced are ignored.
            if (cameraDevice != cameraDevice1) return;
            Logger.log(Log.DEBUG, LOG_TAG, "CC.CameraDeviceCallback(): onClosed(" + cameraDevice1.getId() + "): ");
            // Clearing the field lets the wait loop in releaseInternal finish.
            cameraDevice = null;

            // The follow-up task runs on the camera thread only after the old device is fully
            // closed.
            if (reopenPending) {
                cameraHandler.post(new CameraStateTask(this, 1));
            }
            closing = false;
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice cameraDevice1) {
            if (!isInitialized) {
                Logger.log(Log.WARN, LOG_TAG, "CC.CameraDeviceCallback(): onDisconnected(): isInitialized = " + isInitialized);
                return;
            }

            Logger.log(Log.DEBUG, LOG_TAG, "CC.CameraDeviceCallback(): onDisconnected(" + cameraDevice1.getId() + ")");
            // Marks the closing before closing the device; the onClosed callback that follows
            // clears cameraDevice.
            closing = true;
            cameraDevice1.close();
        }

        @Override
        public void onError(@NonNull CameraDevice cameraDevice1, int error) {
            if (!isInitialized) {
                Logger.log(Log.WARN, LOG_TAG, "CC.CameraDeviceCallback(): onError(): isInitialized = " + isInitialized);
                return;
            }

            Logger.log(Log.ERROR, LOG_TAG, "CC.CameraDeviceCallback(): onError(" + cameraDevice1.getId() + "): Error: " + error);
            // Error handling is left to a task on the camera thread rather than done on the
            // session thread.
            cameraHandler.post(new CameraStateTask(this, 0));
        }

        @Override
        public void onOpened(@NonNull CameraDevice cameraDevice1) {
            if (!isInitialized) {
                Logger.log(Log.WARN, LOG_TAG, "CC.CameraDeviceCallback(): onOpened(): isInitialized = " + isInitialized);
                return;
            }

            Logger.log(Log.DEBUG, LOG_TAG, "CC.CameraDeviceCallback(): onOpened(" + cameraDevice1.getId() + ")");

            // Must be stored before startCaptureSessionInternal, which builds requests and the
            // session from cameraDevice.
            cameraDevice = cameraDevice1;
            startCaptureSessionInternal(null);
            // A rotation that setDisplayRotation deferred because no device existed is applied
            // now.
            if (pendingRotation != null) {
                setDisplayRotation(pendingRotation);
            }
        }
    };


    /**
     * If listing cameras throws CameraAccessException, currentCameraId stays null and the handler
     * threads are still started.
     */
    public CaptureCamera2(Context context, CaptureOptions captureOptions) {
        Logger.log(Log.DEBUG, LOG_TAG, "CC.CaptureCamera2()");
        this.context = context;
        this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        this.cameraIndex = AppPreferences.getCameraId(context);

        try {
            this.cameraIdList = cameraManager.getCameraIdList();
            this.currentCameraId = cameraIdList[cameraIndex];
        } catch (CameraAccessException e) {
            this.currentCameraId = null;
            Logger.log(Log.ERROR, LOG_TAG, "CC.CameraAccessException: " + e.toString());
        }

        this.cameraThread = new HandlerThread("CaptureCamera2");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        this.sessionThread = new HandlerThread("CameraSessionCallback");
        sessionThread.start();
        this.sessionHandler = new Handler(sessionThread.getLooper());
    }

    /**
     * A null error reports success and any other value reports that failure. The posted path
     * leaves openCallback for the posted runnable, while the direct path clears it so that it
     * fires only once.
     */
    public final void notifyOpenCallback(@Nullable final ErrorCode error) {
        if (openCallback == null) return;

        if (callbackHandler != null) {
            callbackHandler.post(new ActionRunnable(this, error));
        } else {
            if (error == null) this.openCallback.onSuccess();
            else this.openCallback.onResult(error);
            this.openCallback = null;
        }
    }

    /**
     * Display.getRotation gives 0 to 3, and multiplying by 90 gives degrees. For 90 or 270 the
     * buffer rectangle swaps preview width and height and is centred on the view, then scaled to
     * fill. For example, a 1920×1080 surface with a 1280×720 preview gives scale max(1080/720,
     * 1920/1280) = 1.5, and rotation 90 rotates by −90.
     */
    public void configureTransform(Size surfaceSize) {
        this.surfaceSize = surfaceSize;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation() * 90;

        if (null == previewSize) {
            return;
        }
        Logger.log(Log.DEBUG, LOG_TAG, "CC.configureTransform(): rotation=" + rotation + ", surfaceSize: "
                + surfaceSize.getWidth() + " * " + surfaceSize.getHeight() + ", mPreviewSize: " + previewSize.getWidth()
                + " * " + previewSize.getHeight());
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, surfaceSize.getWidth(), surfaceSize.getHeight());
        RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        // rotation is in degrees here
        if (rotation == 90 || rotation == 270) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max(
                    (float) surfaceSize.getHeight() / previewSize.getHeight(),
                    (float) surfaceSize.getWidth() / previewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(rotation - 180, centerX, centerY);
        } else if (180 == rotation) {
            matrix.postRotate(180, centerX, centerY);
        }
        if (transformableView != null) {
            transformableView.setTransformMatrix(matrix);
        }
    }

    /**
     * Returns the clockwise angle in degrees from the sensor and display orientations. For
     * example, a front camera with display 90 and sensor 270 gives (720−90−270)%360 = 0, and a
     * back camera with display 0 and sensor 90 gives 90. If any step throws, the failure is
     * reported and 0 is returned.
     */
    public int calcOrientation() {
        int result = 0;
        try {
            Configuration config = context.getResources().getConfiguration();
            int configOrientation = config.orientation;
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int rotation = windowManager.getDefaultDisplay().getRotation();
            Logger.log(Log.DEBUG, LOG_TAG, "CC.calcOrientation(): getResources().getConfiguration().orientation: " + configOrientation);
            Logger.log(Log.DEBUG, LOG_TAG, "CC.calcOrientation(): windowManager.getDefaultDisplay().getRotation(): " + rotation);

            int displayRotation = MediaUtils.getDisplayRotation(context);
            Integer degrees = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

            Logger.log(Log.DEBUG, LOG_TAG, "CC.calcOrientation(): Utils.getDisplayDegreeRotation(): " + displayRotation);
            Logger.log(Log.DEBUG, LOG_TAG, "CC.calcOrientation(): cameraCharacteristics.get(SENSOR_ORIENTATION): " + degrees);
            Logger.log(Log.DEBUG, LOG_TAG, "CC.calcOrientation(): isFrontCamera: " + CameraCharacteristicsUtils.isFrontCamera(cameraCharacteristics));
            if (CameraCharacteristicsUtils.isFrontCamera(cameraCharacteristics)) {
                result = (720 - displayRotation - degrees) % 360;
            } else {
                result = (360 - displayRotation + degrees) % 360;
            }
            Logger.log(Log.DEBUG, LOG_TAG, "CC.calcOrientation(): result=" + result);
        } catch (Exception e) {
            ErrorReporter.report("Get camera characteristics failed: " + e.getMessage(), "error");
            Logger.log(Log.ERROR, LOG_TAG, "CC.calcOrientation() - Exception: " + e.getMessage());
        }
        return result;
    }

    /**
     * Returns null when sizes for the current index are not cached yet, and posts a task to the
     * camera thread, so callers must handle null.
     */
    @Nullable
    public VideoQualityOption getVideoSizeForCurrentCamera() {
        final VideoQualityOption result = videoSizesMap.get(cameraIndex);
        if (result == null) {
            Logger.log(Log.DEBUG, LOG_TAG, "CC.getVideoSizeForCurrentCamera():videoSizesMap.get(" + currentCameraId + ")" + " == null !!!");
            cameraHandler.post(new CameraSwitchTask(this, 0));
        }
        return result;
    }

    /**
     * Sizes are fetched at most once per camera index until releaseInternal clears the map. Any
     * exception is logged and no listener is notified.
     */
    public final void updateVideoSizes() {
        try {
            // If current information is not available - fetch it
            if (videoSizesMap.get(cameraIndex) == null) {
                final Collection<String> collection = VideoQualityHelper.getSupportedQualities(context, this);
                final VideoQualityOption qualities = VideoQualityOption.create(context, collection, cameraIndex);
                videoSizesMap.put(cameraIndex, qualities);
            }
            // Notify the client about fetched information or information fetched before
            notifyVideoSizes(videoSizesMap.get(cameraIndex));
        } catch (Exception e) {
            Logger.log(Log.ERROR, LOG_TAG, "CC.updateVideoSizes() - Exception: " + e.getMessage());
        }
    }

    /**
     * Listeners are called only on the main thread; from any other thread the call is reposted to
     * the main looper. On the main thread, videoSizes must be non-null because its sizes are
     * iterated.
     */
    public final void notifyVideoSizes(final VideoQualityOption videoSizes) {
        if (ThreadUtils.isMainThread()) {
            // Notify the client about video sizes information.
            Logger.log(Log.DEBUG, LOG_TAG, "CC.notifyVideoSizesCallbacks(videoSizes): " + videoSizes);
            for (final String name : videoSizes.sizes) {
                Logger.log(Log.DEBUG, LOG_TAG, "CC.notifyVideoSizesCallbacks(videoSizes): " + name);
            }
            for (final DeviceMessageListener callback : videoSizesCallbacks) callback.onMessage(videoSizes);

        } else new Handler(Looper.getMainLooper()).post(new ActionRunnable(this, videoSizes));
    }

    /**
     * On CameraAccessException the id is cleared and failure is reported before any preference or
     * size work happens. Otherwise the index is saved and the recorder profile is set up, then the
     * preview size is chosen from the rotated surface size. The device opens asynchronously, and
     * deviceCallback.onOpened continues the flow.
     */
    public final void openCamera() {
        Logger.log(Log.DEBUG, LOG_TAG, "CC.openCamera(" + currentCameraId + ")...");
        ErrorCode initializationFailedErrorCode = ErrorCode.CAMERA_INITIALIZATION_FAILED;

        try {
            this.cameraCharacteristics = cameraManager.getCameraCharacteristics(currentCameraId);
        } catch (CameraAccessException e) {
            isInitialized = false;
            this.currentCameraId = null;
            Logger.log(Log.ERROR, LOG_TAG, "CC.openCamera() - CameraAccessException: " + e.toString());
            notifyOpenCallback(initializationFailedErrorCode);
            return;
        }

        // Save selected camera index to preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("cameraIdKey", cameraIndex).apply();

        updateVideoSizes();
        setupRecorder();
        Logger.log(Log.DEBUG, LOG_TAG, "CC.setUpCameraOutputs()");
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        StreamConfigurationMap streamConfigurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = streamConfigurationMap.getOutputSizes(MediaCodec.class);
        // The largest MediaCodec output size sets the preview aspect ratio when no recorder
        // profile exists.
        Size largest = Collections.max(Arrays.asList(sizes), new SizeAreaComparator());
        int rotation = windowManager.getDefaultDisplay().getRotation();
        int sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        Boolean swappedDimensions = false;
        maxDigitalZoom = cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        sensorArraySize = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

        // Dimensions are swapped when the sensor axis crosses the display axis. For example,
        // ROTATION_0 with sensor 90 turns a 1080×1920 surface into 1920×1080 targets, and the
        // display limits are swapped the same way.
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                if (sensorOrientation == 90 || sensorOrientation == 270) {
                    swappedDimensions = true;
                }
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                if (sensorOrientation == 0 || sensorOrientation == 180) {
                    swappedDimensions = true;
                }
                break;
            default:
                Logger.log(Log.ERROR, CaptureCamera2.class.getSimpleName(), "Display rotation is invalid: " + rotation);
        }
        Point displaySize = new Point();
        windowManager.getDefaultDisplay().getSize(displaySize);
        int rotatedPreviewWidth = surfaceSize.getWidth();
        int rotatedPreviewHeight = surfaceSize.getHeight();
        int maxPreviewWidth = displaySize.x;
        int maxPreviewHeight = displaySize.y;

        if (swappedDimensions) {
            rotatedPreviewWidth = surfaceSize.getHeight();
            rotatedPreviewHeight = surfaceSize.getWidth();
            maxPreviewWidth = displaySize.y;
            maxPreviewHeight = displaySize.x;
        }

        if (maxPreviewWidth > MAX_PREVIEW_WIDTH) {
            maxPreviewWidth = MAX_PREVIEW_WIDTH;
        }

        if (maxPreviewHeight > MAX_PREVIEW_HEIGHT) {
            maxPreviewHeight = MAX_PREVIEW_HEIGHT;
        }

        Size ratioSize;
        // The recorder frame size takes priority, so preview and recording share one aspect ratio.
        if (profile != null) {
            ratioSize = new Size(profile.videoFrameWidth, profile.videoFrameHeight);
        } else {
            ratioSize = largest;
        }
        Logger.log(Log.DEBUG, LOG_TAG, "CC.setUpCameraOutputs(): largest = " + largest.getWidth() + " * " + largest.getHeight());
        Logger.log(Log.DEBUG, LOG_TAG, "CC.setUpCameraOutputs(): sizeRatio = " + ratioSize.getWidth() + " * " + ratioSize.getHeight());
        Size[] choices = streamConfigurationMap.getOutputSizes(SurfaceTexture.class);
        previewSize = chooseOptimalSize(choices, rotatedPreviewWidth, rotatedPreviewHeight, maxPreviewWidth, maxPreviewHeight,
                ratioSize);
        Logger.log(Log.DEBUG, LOG_TAG, "CC.setUpCameraOutputs(): mPreviewSize = " + previewSize.getWidth() + " * " + previewSize.getHeight());

        try {
            // Device callbacks go to the session thread. Any failure here releases state and
            // reports CAMERA_INITIALIZATION_FAILED.
            cameraManager.openCamera(currentCameraId, deviceCallback, sessionHandler);
        } catch (SecurityException e) {
            Logger.log(Log.ERROR, LOG_TAG, "CC.openCamera(): SecurityException: " + e.toString());
            releaseInternal();
            notifyOpenCallback(initializationFailedErrorCode);
        } catch (Exception e) {
            Logger.log(Log.ERROR, LOG_TAG, "CC.openCamera(): Exception: " + e.getMessage());
            ErrorReporter.report("Open camera failed: " + e.getMessage(), "error");
            releaseInternal();
            notifyOpenCallback(initializationFailedErrorCode);
        }


    }

    /**
     * Orders sizes by pixel area and returns only −1, 0 or 1. For example, 1920×1080 sorts above
     * 1440×1080.
     */
    public static class SizeAreaComparator implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }

    }

    /**
     * Closes the session first when one exists; its onClosed then closes the device. Otherwise the
     * device is closed directly. The calling thread blocks until both fields are null, so this
     * must not run on the session thread, where those callbacks and forceReleaseRunnable are
     * delivered.
     */
    public final void releaseInternal() {
        Logger.log(Log.DEBUG, LOG_TAG, "CC.releaseInternal()...");

        // stop output to surface
        if (captureSession != null) {
            Logger.log(Log.DEBUG, LOG_TAG, "CC.releaseInternal(): mCaptureSession.close()...");
            closingSession = true;
            captureSession.close();
        } else if (cameraDevice != null) {
            Logger.log(Log.DEBUG, LOG_TAG, "CC.releaseInternal(): closeCamera(" + currentCameraId + ")...");
            closing = true;
            cameraDevice.close();
        }
        sessionHandler.postDelayed(forceReleaseRunnable, 3000);
        while (captureSession != null || cameraDevice != null) ;
        // The fallback is removed once the loop ends so that it cannot clear a later device or
        // session.
        sessionHandler.removeCallbacks(forceReleaseRunnable);
        closingSession = false;

        // Paints one opaque black frame into the view texture with a temporary ES 2 context and
        // RGBA8888 config, so the last camera image does not stay on screen. Every EGL object
        // created here is destroyed again.
        if (transformableView != null && transformableView.isAvailable()) {
            final SurfaceTexture texture = transformableView.getSurfaceTexture();
            if (texture != null) {
                Logger.log(Log.DEBUG, LOG_TAG, "CC.clearSurface()");
                EGL10 egl = (EGL10) EGLContext.getEGL();
                EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                egl.eglInitialize(display, null);

                int[] attribList = {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
                        EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE, 0, EGL10.EGL_NONE};
                EGLConfig[] configs = new EGLConfig[1];
                int[] numConfigs = new int[1];
                egl.eglChooseConfig(display, attribList, configs, configs.length, numConfigs);
                EGLConfig config = configs[0];
                EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
                        new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
                EGLSurface surface = egl.eglCreateWindowSurface(display, config, texture, new int[]{EGL10.EGL_NONE});

                egl.eglMakeCurrent(display, surface, surface, context);
                GLES20.glClearColor(0, 0, 0, 1);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                egl.eglSwapBuffers(display, surface);
                egl.eglDestroySurface(display, surface);
                egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                egl.eglDestroyContext(display, context);
                egl.eglTerminate(display);
            }
        }
        // Clearing the map forces sizes to be fetched again on the next open. With isInitialized
        // false, callbacks that arrive later are ignored.
        transformableView = null;
        videoSizesMap.clear();
        profile = null;
        isInitialized = false;
        Logger.log(Log.DEBUG, LOG_TAG, "CC.releaseInternal() is completed.");
    }

    /**
     * Keeps choices within the max bounds whose height equals width×h/w in integer math. For a
     * 1920×1080 ratio, 1280×720 passes (1280×1080/1920 = 720) and 1440×1080 fails (810). The
     * smallest candidate that covers the target wins, otherwise the largest smaller one, and
     * otherwise the first choice.
     */
    private Size chooseOptimalSize(Size[] choices, int width, int height, int maxWidth, int maxHeight, Size ratioSize) { // Collect the supported resolutions that are at least as big as the preview Surface

        Logger.log(Log.DEBUG, LOG_TAG, "CC.chooseOptimalSize()");
        List<Size> bigEnough = new ArrayList<>();
        List<Size> notBigEnough = new ArrayList<>();
        int w = ratioSize.getWidth();
        int h = ratioSize.getHeight();

        for (Size option : choices) {
            if (option.getWidth() <= maxWidth && option.getHeight() <= maxHeight && option.getHeight() == option.getWidth() * h / w) {
                if (option.getWidth() >= width && option.getHeight() >= height) {
                    bigEnough.add(option);
                } else {
                    notBigEnough.add(option);
                }
            }
        }

        // Pick the smallest of those big enough. If there is no one big enough, pick the largest of those not big enough.
        if (bigEnough.size() > 0) {
            return Collections.min(bigEnough, new SizeAreaComparator());
        } else if (notBigEnough.size() > 0) {
            return Collections.max(notBigEnough, new SizeAreaComparator());
        } else {
            Logger.log(Log.WARN, LOG_TAG, "CC.chooseOptimalSize(): Couldn't find any suitable preview size");
            return choices[0];
        }

    }

    /**
     * While no device is open, the rotation is kept in pendingRotation for onOpened. An unchanged
     * rotation is ignored; otherwise a task is posted to the main thread.
     */
    public void setDisplayRotation(int rotation) {
        if (!isInitialized || cameraDevice == null) {
            pendingRotation = rotation;
            return;
        }
        if (rotation == lastDisplayRotation) return;

        lastDisplayRotation = rotation;
        pendingRotation = null;
        Logger.log(Log.DEBUG, LOG_TAG, "lastDisplayRotation is now " + lastDisplayRotation);
        mainHandler.post(new CameraSwitchTask(this, 1));

    }

    /**
     * Picks a profile from the stored quality and camera id, then caps the video bitrate at 8 Mbps
     * for 1080p, 5 Mbps for 720p and 1 Mbps for anything else. For example, a 1080p profile at 17
     * Mbps becomes 8 Mbps, while one at 6 Mbps is unchanged.
     */
    private void setupRecorder() {
        CamcorderProfile profile = VideoRecordingUtils.selectCamcorderProfile(AppPreferences.getVideoQuality(context), AppPreferences.getCameraId(context));
        profile.videoCodec = MediaRecorder.VideoEncoder.H264;
        profile.audioCodec = MediaRecorder.AudioEncoder.AAC;

        if (profile.quality == CamcorderProfile.QUALITY_1080P) {
            if (profile.videoBitRate > 8000000)
                profile.videoBitRate = 8000000;
        } else if (profile.quality == CamcorderProfile.QUALITY_720P) {
            if (profile.videoBitRate > 5000000)
                profile.videoBitRate = 5000000;
        } else {
            if (profile.videoBitRate > 1000000)
                profile.videoBitRate = 1000000;
        }

        // The profile is stored on the shared instance
        SingletonHolder.instance.profile = profile;
        // These settings still reach the stored profile because it is the same object.
        profile.audioChannels = 2;
        profile.audioSampleRate = 48000;
        profile.audioBitRate = 96000;
        profile.videoFrameRate = 30;
        Logger.log(Log.DEBUG, LOG_TAG, "CC.setProfile(): width=" + profile.videoFrameWidth + ", height=" + profile.videoFrameHeight);
    }

    /**
     * The crop region is centred on the active array, with half-sizes divided by the factor. For
     * example, a 4000×3000 array with factor 2 gives (1000, 750, 3000, 2250). With a builder the
     * crop is only set on it; without one, a new preview request carrying just the preview target
     * and crop is made repeating. If the zoom data is missing, zoomLevel is left unchanged.
     */
    public void applyZoom(float zoom, CaptureRequest.Builder builder) {
        if (sensorArraySize == null || maxDigitalZoom == null || maxDigitalZoom < 1.0F) return;

        zoomLevel = zoom;
        float factor = Utils.interpolate(zoom, 1.0F, maxDigitalZoom);
        Rect newCropRegion = new Rect();

        int centerX = sensorArraySize.width() / 2;
        int centerY = sensorArraySize.height() / 2;
        int deltaX = (int) (0.5f * sensorArraySize.width() / factor);
        int deltaY = (int) (0.5f * sensorArraySize.height() / factor);
        newCropRegion.set(centerX - deltaX, centerY - deltaY, centerX + deltaX, centerY + deltaY);

        try {
            if (builder != null) {
                builder.set(CaptureRequest.SCALER_CROP_REGION, newCropRegion);
            } else {
                if (previewSurface == null) return;
                final CaptureRequest.Builder newBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                newBuilder.addTarget(previewSurface);
                newBuilder.set(CaptureRequest.SCALER_CROP_REGION, newCropRegion);
                captureSession.setRepeatingRequest(newBuilder.build(), null, cameraHandler);
            }
        } catch (CameraAccessException ex) {
            Logger.log(Log.DEBUG, LOG_TAG, "zooming failed");
        }
    }

    /**
     * Only the check and the post are synchronized; the session itself is built later on the
     * camera thread.
     */
    public synchronized void startCaptureSession(Surface surface) {
        if (!isInitialized || cameraDevice == null) return;

        Logger.log(Log.DEBUG, LOG_TAG, "CC.startCaptureSession()");
        cameraHandler.post(new ActionRunnable(this, surface));
    }

    /**
     * Stops any running session, then builds a request: a record template when a recorder surface
     * is given, otherwise a preview template. The preview surface is recreated from the view
     * texture each time, and the stored zoom is reapplied for recording. The new session reports
     * to sessionCallback, whose onConfigured starts captureRequest.
     */
    public final void startCaptureSessionInternal(final Surface surface) {
        if (previewSize == null) return;
        Logger.log(Log.DEBUG, LOG_TAG, "CC.startCaptureSessionInternal(surface=" + surface + ")...");

        stopCaptureSessionInternal();

        try {
            final List<Surface> surfaces = new ArrayList<>();
            int template = surface != null ? CameraDevice.TEMPLATE_RECORD : CameraDevice.TEMPLATE_PREVIEW;
            requestBuilder = cameraDevice.createCaptureRequest(template);

            final SurfaceTexture texture = transformableView.getTexture();
            if (texture != null) {
                texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
                if (previewSurface != null) previewSurface.release();
                previewSurface = new Surface(texture);
                surfaces.add(previewSurface);
                requestBuilder.addTarget(previewSurface);
            }

            if (surface != null) {
                // Add the surface where recorded video will be stored
                surfaces.add(surface);
                requestBuilder.addTarget(surface);
                applyZoom(zoomLevel, requestBuilder);
            }


            // Autofocus, skipped for fixed-focus lenses
            requestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            Float minimumFocusDistance = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
            // A null minimum focus distance is handled like a fixed-focus lens and leaves the
            // autofocus mode unset.
            if (!(minimumFocusDistance == null || minimumFocusDistance == 0.0F)) {
                if (CameraCharacteristicsUtils.isModeAvailable(cameraCharacteristics, CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES,
                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO)) {
                    requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                } else {
                    requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                }
            }

            // Auto exposure
            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            // Auto-white balance
            if (CameraCharacteristicsUtils.isModeAvailable(cameraCharacteristics, CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES,
                    CaptureRequest.CONTROL_AWB_MODE_AUTO)) {
                requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
            }

            // Must be built before the session is created, because onConfigured uses
            // captureRequest as the repeating request.
            captureRequest = requestBuilder.build();
            cameraDevice.createCaptureSession(surfaces, sessionCallback, sessionHandler);
            Logger.log(Log.DEBUG, LOG_TAG, "CC.startCaptureSessionInternal() is completed.");
        } catch (CameraAccessException e) {
            Logger.log(Log.ERROR, LOG_TAG, "CC.startCaptureSessionInternal():CameraAccessException: " + e.toString());
            notifyOpenCallback(ErrorCode.CAMERA_NOT_INITIALIZED);
        }
    }

    public synchronized void stopCaptureSession() {
        if (!isInitialized || cameraDevice == null) return;
        Logger.log(Log.DEBUG, LOG_TAG, "CC.stopCaptureSession()");
        // The stop is done by a task on the camera thread, in order with other posted session
        // work.
        cameraHandler.post(new CameraSwitchTask(this, 3));
    }

    /**
     * Clears the field before stopping, so other code sees no active session. Only the repeating
     * request is stopped; the session is not closed here. Failures are logged and not reported.
     */
    public final void stopCaptureSessionInternal() {
        if (captureSession == null) return;
        try {
            Logger.log(Log.DEBUG, LOG_TAG, "CC.stopCaptureSessionInternal(): mCaptureSession.stopRepeating()...");
            final CameraCaptureSession camCaptureSession = captureSession;
            captureSession = null;
            camCaptureSession.stopRepeating();
        } catch (CameraAccessException e) {
            Logger.log(Log.ERROR, LOG_TAG, "CC.stopCaptureSessionInternal(): CameraAccessException: " + e.getMessage());
        } catch (IllegalStateException e) {
            Logger.log(Log.WARN, LOG_TAG, "CC.stopCaptureSessionInternal(): IllegalStateException: " + e.getMessage());
        }
    }

    /**
     * The shared instance is created when this holder class is first used. It takes the
     * application-wide capture object as its context and null options, and setupRecorder stores
     * its profile on this instance.
     */
    public static class SingletonHolder {
        public static final CaptureCamera2 instance;

        static {
            MelvofenCapture placeholder = MelvofenCapture.getInstance();
            instance = new CaptureCamera2(placeholder, null);
        }
    }
}
