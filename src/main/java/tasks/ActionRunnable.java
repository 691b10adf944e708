package tasks;

import android.view.Surface;

import app.capture.internal.CaptureCamera2;
import app.capture.status.ErrorCode;
import app.video.VideoQualityOption;

/**
 * Runs one CaptureCamera2 step on the thread it is posted to: delivers an open result (null error
 * means success) and clears the open callback, delivers video sizes, or starts a capture session
 * on a surface.
 */
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final CaptureCamera2 camera;
    public final ErrorCode error;
    public final VideoQualityOption videoSizes;
    public final Surface surface;

    public ActionRunnable(CaptureCamera2 camera, ErrorCode error) {
        this(0, camera, error, null, null);
    }

    public ActionRunnable(CaptureCamera2 camera, VideoQualityOption videoSizes) {
        this(1, camera, null, videoSizes, null);
    }

    public ActionRunnable(CaptureCamera2 camera, Surface surface) {
        this(2, camera, null, null, surface);
    }

    private ActionRunnable(int kind, CaptureCamera2 camera, ErrorCode error, VideoQualityOption videoSizes, Surface surface) {
        this.kind = kind;
        this.camera = camera;
        this.error = error;
        this.videoSizes = videoSizes;
        this.surface = surface;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                if (camera.openCallback == null) return;
                if (error == null) camera.openCallback.onSuccess();
                else camera.openCallback.onResult(error);
                camera.openCallback = null;
                return;
            case 1:
                camera.notifyVideoSizes(videoSizes);
                return;
            default:
                camera.startCaptureSessionInternal(surface);
        }
    }
}
