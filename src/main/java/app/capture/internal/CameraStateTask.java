/*
 * Acts on one camera state event chosen by kind, for a CaptureCamera2 state callback. Kind 0
 * releases the camera and reports CAMERA_INITIALIZATION_FAILED to the open callback. Any other
 * kind, when a reopen is pending, clears the flag and opens the opposite camera, or reports
 * CAMERA_NOT_INITIALIZED if there is none.
 */
package app.capture.internal;

import android.util.Log;

import app.capture.status.ErrorCode;

import com.melvofen.android.utils.Logger;

public final class CameraStateTask implements Runnable {

    public final int kind;
    public final CaptureCamera2.CameraStateCallback callback;

    public CameraStateTask(CaptureCamera2.CameraStateCallback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Target index for the opposite camera: 1 when the current index is anything but 1, else
        // 0; index 0 with a one-entry id list gives 1, which fails the bounds check and reports
        // CAMERA_NOT_INITIALIZED.
        int i = 0;
        switch (kind) {
            case 0:
                callback.camera.releaseInternal();
                callback.camera.notifyOpenCallback(ErrorCode.CAMERA_INITIALIZATION_FAILED);
                return;
            default:
                if (callback.camera.reopenPending) {
                    CaptureCamera2 camera = callback.camera;
                    camera.reopenPending = false;
                    // When the camera is not initialized the pending reopen is dropped, its flag
                    // already cleared above.
                    if (!camera.isInitialized) {
                        Logger.log(Log.WARN, "CAPTURE!",
                                "CC.switchToOppositCamera(): isInitialized = "
                                        + camera.isInitialized);
                        return;
                    }
                    Logger.log(Log.DEBUG, "CAPTURE!", "CC.switchToOppositCamera()");
                    // Index of the camera opposite to the current one
                    if (camera.cameraIndex != 1) {
                        i = 1;
                    }
                    if (i < camera.cameraIdList.length) {
                        camera.cameraIndex = i;
                        camera.currentCameraId = camera.cameraIdList[i];
                        Logger.log(Log.DEBUG, "CAPTURE!",
                                "CC.switchToOppositCamera(): LENS_FACING == findingType: "
                                        + camera.currentCameraId);
                        camera.openCamera();
                    } else {
                        Logger.log(Log.DEBUG, "CAPTURE!",
                                "CC.switchToOppositCamera(): Have not found the opposite camera :("
                        );
                        camera.notifyOpenCallback(ErrorCode.CAMERA_NOT_INITIALIZED);
                    }
                }
                return;
        }
    }
}
