package app.capture.timer;

import android.content.Context;

import app.capture.CaptureFragment;

import com.melvofen.android.capture.multitrack.CaptureManager;
import com.melvofen.android.utils.AppPreferences;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import app.video.VideoQualityOption;

/**
 * Saves the first value of the chosen quality option. If capture is already initialized, it is
 * released and rebuilt at the current texture size so the new quality takes effect. The action
 * goes into the dialog's saved state, so the owner is transient: after a restore it is null and
 * the tap only closes the dialog.
 */
public final class StopCaptureAction extends Lambda<Unit> implements Function0<Unit> {
    public final transient ZoomViewManager owner;

    @Override
    public Unit invoke() {
        VideoQualityOption videoSizeInfo = owner != null ? owner.videoSizeInfo : null;
        // With no owner or no option chosen, nothing is saved or rebuilt.
        if (videoSizeInfo != null) {
            Context context = owner.fragment.requireContext();

            AppPreferences.setVideoQuality(context, videoSizeInfo.sizes[0]);

            // re-create the capture when it is already set up
            CaptureFragment captureFragment = owner.fragment;
            if (((CaptureManager) captureFragment.captureManager).initialized) {
                ((CaptureManager) captureFragment.captureManager).release();
                captureFragment.tryInitializeCapture(captureFragment.textureWidth, captureFragment.textureHeight);
            }
        }

        return Unit.INSTANCE;
    }

    public StopCaptureAction(ZoomViewManager owner) {
        super(0);
        this.owner = owner;
    }
}
