/*
 * Performs one camera operation selected by kind: 0 refreshes the video sizes, 1 sizes the texture
 * view to the preview aspect ratio and reapplies its transform, 2 closes the open camera device, 3
 * stops the capture session, and any other kind releases the camera and drops its open callback.
 */
package app.capture.internal;

import android.content.res.Configuration;
import android.util.Log;
import android.util.Size;

import com.melvofen.android.utils.Logger;

public final class CameraSwitchTask implements Runnable {

    public final int kind;
    public final CaptureCamera2 camera;

    public CameraSwitchTask(CaptureCamera2 camera, int kind) {
        this.kind = kind;
        this.camera = camera;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                camera.updateVideoSizes();
                return;
            case 1: {
                CaptureCamera2 camera = this.camera;
                // Sizing needs the view, the surface size and the preview size; without any of
                // them nothing happens.
                if (camera.transformableView == null || camera.surfaceSize == null
                        || camera.previewSize == null) {
                    return;
                }
                // Get the width and height of the surface
                int width, height;
                width = camera.surfaceSize.getWidth();
                height = camera.surfaceSize.getHeight();
                int previewWidth, previewHeight;

                // In portrait the preview's width and height are swapped before use.
                if (camera.context.getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_PORTRAIT) {
                    previewWidth = camera.previewSize.getHeight();
                    previewHeight = camera.previewSize.getWidth();
                } else {
                    previewWidth = camera.previewSize.getWidth();
                    previewHeight = camera.previewSize.getHeight();

                }

                if (previewWidth < 0 || previewHeight < 0) {
                    throw new IllegalArgumentException("Size cannot be negative.");
                }
                camera.transformableView.ratioWidth = previewWidth;
                camera.transformableView.ratioHeight = previewHeight;
                camera.transformableView.requestLayout();

                // Fit the view size into the surface keeping the preview aspect ratio
                if (width < height * previewWidth / previewHeight) {
                    // Example: surface 1080x1920 with a 1080x1440 preview gives 1080 < 1920 * 1080
                    // / 1440 = 1440, so height becomes 1440 * 1080 / 1080 = 1440 and the view is
                    // 1080x1440; a wider surface keeps its height and narrows its width instead.
                    height = previewHeight * width / previewWidth;
                } else {
                    width = height * previewWidth / previewHeight;
                }
                Size viewSize = new Size(width, height);
                camera.configureTransform(viewSize);
                return;
            }
            case 2:
                if (camera.cameraDevice != null) {
                    Logger.log(Log.DEBUG, "CAPTURE!", "CC.switchCamera(): closeCamera("
                            + camera.currentCameraId + ")...");
                    camera.closing = true;
                    camera.cameraDevice.close();
                }
                return;
            case 3:
                camera.stopCaptureSessionInternal();
                return;
            default:
                camera.releaseInternal();
                camera.openCallback = null;
                return;
        }
    }
}
