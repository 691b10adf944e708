package app.capture.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The overlay that dims the capture screen while recording when the account's "dim screen while
 * recording" option is on. It is shown on STARTED and hidden when recording ends.
 */
public class DimCaptureView extends View {

    public DimCaptureView(Context context) {
        super(context);
    }

    public DimCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DimCaptureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Ends dimming, e.g. when the capture screen is paused.
     */
    public void stop() {
        setVisibility(View.GONE);
    }
}
