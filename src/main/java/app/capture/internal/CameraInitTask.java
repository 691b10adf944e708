/*
 * Initializes a CaptureCamera2 with its preview view, surface size, open callback and callback
 * handler, then opens the camera. It clears reopenPending and marks the camera initialized before
 * openCamera(), and applies any rotation held in pendingRotation afterwards.
 */
package app.capture.internal;

import android.os.Handler;
import android.util.Log;
import android.util.Size;

import app.capture.view.AspectTextureView;
import app.capture2.OperationCallback;

import com.melvofen.android.utils.Logger;

public final class CameraInitTask implements Runnable {

    public final CaptureCamera2 camera;
    public final AspectTextureView view;
    public final Size previewSize;
    public final OperationCallback listener;
    public final Handler handler;

    public CameraInitTask(CaptureCamera2 camera, AspectTextureView textureView, Size size,
            OperationCallback callback, Handler handler) {
        this.camera = camera;
        this.view = textureView;
        this.previewSize = size;
        this.listener = callback;
        this.handler = handler;
    }

    @Override
    public final void run() {
        CaptureCamera2 camera = this.camera;
        AspectTextureView textureView = this.view;
        Size size = this.previewSize;
        OperationCallback callback = this.listener;
        Handler handler = this.handler;
        Logger.log(Log.DEBUG, "CAPTURE!", "CC.initAndStart()...");
        camera.transformableView = textureView;
        camera.surfaceSize = size;
        camera.openCallback = callback;
        camera.callbackHandler = handler;
        // Cleared so the next state event does not switch to the opposite camera for this fresh
        // open.
        camera.reopenPending = false;
        camera.isInitialized = true;
        camera.openCamera();
        // A rotation stored before init is applied right after openCamera() is called.
        Integer rotation = camera.pendingRotation;
        if (rotation != null) {
            camera.setDisplayRotation(rotation);
        }
    }
}
