/*
 * Sizes a TextureView to the largest box of the stored aspect ratio that fits the measure specs,
 * and exposes its texture and transform.
 */
package app.capture.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A TextureView that measures itself to the aspect ratio ratioWidth:ratioHeight, fitting inside
 * the space it is given. A zero ratio keeps the given size.
 */
public class AspectTextureView extends TextureView {
    public int ratioWidth = 0;
    public int ratioHeight = 0;

    public AspectTextureView(Context context) {
        super(context);
    }

    public AspectTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SurfaceTexture getTexture() {
        return getSurfaceTexture();
    }

    public void setTransformMatrix(Matrix matrix) {
        setTransform(matrix);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call runs the normal measuring, and the setMeasuredDimension below then
        // overrides its result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A zero part of the ratio would mean dividing by zero, so the given size is kept.
        if (ratioWidth == 0 || ratioHeight == 0) {
            setMeasuredDimension(width, height);
        } else if (width < height * ratioWidth / ratioHeight) {
            setMeasuredDimension(width, width * ratioHeight / ratioWidth);
        } else {
            setMeasuredDimension(height * ratioWidth / ratioHeight, height);
        }
    }
}
