package transform;

import android.graphics.Matrix;

import app.model.Dimensions;

/**
 * The TextureView matrix that places a video in a view. A TextureView stretches the video to the
 * view; the matrix scales it back to the video's aspect ratio, centred.
 */
public final class VideoTransformUtils {
    /** Whole video visible, with bars where the aspect ratios differ. */
    public static final int SCALE_FIT = 4;
    /** View filled, the video cropped where the aspect ratios differ. */
    public static final int SCALE_CROP = 19;

    private VideoTransformUtils() {
    }

    /** Null when either size is unknown (0). */
    public static Matrix getTransformMatrix(Dimensions target, Dimensions video, int scaleMode) {
        if (target.width == 0 || target.height == 0 || video.width == 0 || video.height == 0) {
            return null;
        }
        float scaleX = (float) target.width / video.width;
        float scaleY = (float) target.height / video.height;
        float scale = scaleMode == SCALE_FIT ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
        // The view already stretches the video to target, so undo that and apply the uniform scale.
        float sx = scale * video.width / target.width;
        float sy = scale * video.height / target.height;
        Matrix matrix = new Matrix();
        matrix.setScale(sx, sy, target.width / 2f, target.height / 2f);
        return matrix;
    }
}
