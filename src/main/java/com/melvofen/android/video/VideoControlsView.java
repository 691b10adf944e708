/*
 * A trim bar: thumbnail frames across the full width, a left and a right handle image, and a state
 * view that marks the playback position. On touch down, onTouchEvent chooses in touchMode whether
 * the gesture belongs to a handle, the state view or nothing, and sends onDismiss to the matching
 * listener. Moves in state-view mode reposition the state view and report a time through
 * stateListener. Moves in handle mode only clamp the state view between the handles. setPlaying
 * maps playback positions to an x between the trim borders. The frames are built once in onLayout
 * and filled by setFrameBitmaps.
 */
package com.melvofen.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melvofen.android.R;
import com.melvofen.android.db.greendao.ProjectDbEntity;

import app.ui.project.PlaybackControl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.melvofen.packet.MelvofenPacketUtils;

import app.trim.TrimSelectionListener;

public final class VideoControlsView extends ConstraintLayout implements PlaybackControl {
    public int duration;
    /**
     * An endOffset of zero or less means no end trim. Otherwise it is the absolute end time.
     */
    public int endOffset;
    public boolean framesCreated;
    public ArrayList<ImageView> frameImageViews;
    public final int frameWidth;
    public final ImageView leftControl;
    public Bitmap[] pendingBitmaps;
    public ProjectDbEntity projectDbEntity;
    /**
     * Receives onDismiss when a gesture starts on a handle.
     */
    public WeakReference<TrimSelectionListener> rangeListener;
    public final ImageView rightControl;
    public final ConstraintLayout rootLayout;
    /**
     * Receives onDismiss when a gesture starts on the state view, and receives times as the state
     * view moves.
     */
    public WeakReference<TrimSelectionListener> stateListener;
    public final View stateView;
    public int startOffset;
    /**
     * Width of the bar's border on each side. It is excluded when mapping between x and time.
     */
    public final float trimBorderWidth;
    /**
     * Maximum distance in pixels from a handle edge at which a touch down grabs that handle.
     */
    public final int touchTolerance;
    /**
     * Set on touch down, read on move and reset on up. It is always one of the TOUCH_MODE
     * constants.
     */
    public int touchMode;

    private static final int TOUCH_MODE_NONE = 0;
    private static final int TOUCH_MODE_LEFT_CONTROL = 1;
    private static final int TOUCH_MODE_RIGHT_CONTROL = 2;
    private static final int TOUCH_MODE_STATE_VIEW = 3;


    public VideoControlsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        Context frameContext = getContext();
        this.frameWidth = MelvofenPacketUtils.dpToPx(frameContext, 80.0f);
        Context toleranceContext = getContext();
        // 40 dp converted to pixels.
        this.touchTolerance = MelvofenPacketUtils.dpToPx(toleranceContext, 40.0f);
        Context resourcesContext = getContext();
        this.trimBorderWidth = resourcesContext.getResources().getDimension(R.dimen.trim_border_width);
        inflate(context, R.layout.video_control_view, this);
        View stateFrameView = this.findViewById(R.id.view_video_state);
        this.stateView = stateFrameView;
        View leftControlView = this.findViewById(R.id.img_control_left);
        this.leftControl = (ImageView)leftControlView;
        View rightControlView = this.findViewById(R.id.img_control_right);
        this.rightControl = (ImageView)rightControlView;
        View rootView = this.findViewById(R.id.root_layout);
        this.rootLayout = (ConstraintLayout)rootView;
        this.findViewById(R.id.view_top_line);
        this.rootLayout.setClipToOutline(true);
    }

    /**
     * Maps x to a time across the whole duration, excluding the borders. Example: width 1000,
     * border 20, x 500 and duration 9600 give 480 / 960 * 9600 = 4800. The value is reported with
     * 0 and true.
     */
    private final void setVideoState(float x) {
        this.stateView.setX(x);
        int startFrame = (int)((x - this.trimBorderWidth) / (this.getWidth() - 2 * this.trimBorderWidth) * this.duration);
        WeakReference<TrimSelectionListener> stateListener = this.stateListener;
        if(stateListener != null) {
            TrimSelectionListener trimSelectionListener = stateListener.get();
            if(trimSelectionListener != null) {
                trimSelectionListener.onRangeChanged(startFrame, 0, true);
            }
        }
    }

    @Override  // app.ui.project.PlaybackControl
    public void setPlaying(int position, boolean forceUpdate) {
        int i = position - this.startOffset;
        // The division is integer before the final /100f, so percent moves in whole-percent steps.
        // Example: position 4500, startOffset 1000, endOffset 8000 and duration 10000 give 3500 *
        // 100 / 7000 = 50, which becomes 0.5.
        float percent = (i < 0 ? 0 : i) * 100 / (this.duration - this.startOffset - (this.endOffset > 0 ? this.duration - this.endOffset : 0)) / 100.0f;
        float startBorder = this.trimBorderWidth;
        // The right limit subtracts the state view's width so the view stays inside the far
        // border. Example: 1000 - 20 - 10 = 970. At 0.5, x = 950 * 0.5 + 20 = 495.
        float endBorder = this.getWidth() - this.trimBorderWidth - this.stateView.getWidth();
        this.stateView.setX((endBorder - startBorder) * percent + startBorder);
    }

    public final int getFrameWidth() {
        return this.frameWidth;
    }

    public final int getFramesNum() {
        return (int)Math.ceil(((double)this.getWidth()) / ((double)this.frameWidth));
    }

    /**
     * Right edge of the left handle, where the selected range begins.
     */
    public final float getLeftBorderX() {
        return this.leftControl.getX() + ((float)this.leftControl.getWidth());
    }

    public final ProjectDbEntity getProjectDbEntity() {
        return this.projectDbEntity;
    }

    public final WeakReference<TrimSelectionListener> getRangeListener() {
        return this.rangeListener;
    }

    /**
     * Left edge of the right handle, where the selected range ends.
     */
    public final float getRightBorderX() {
        return this.rightControl.getX();
    }

    public final WeakReference<TrimSelectionListener> getStateListener() {
        return this.stateListener;
    }

    /**
     * Keeps the state view between the handles. The left check runs first. Clamping goes through
     * setVideoState, so the listener is told the clamped time. Example: with a left border of 100
     * and the state view at 80, the view moves to 100.
     */
    public final void clampVideoState() {
        if(this.stateView.getX() < this.getLeftBorderX()) {
            this.setVideoState(this.getLeftBorderX());
            return;
        }
        if(this.stateView.getX() + ((float)this.stateView.getWidth()) > this.getRightBorderX()) {
            this.setVideoState(this.getRightBorderX() - ((float)this.stateView.getWidth()));
        }
    }

    /**
     * Replaces the images of existing frames. Before layout, it only stores the latest array.
     */
    public final void setFrameBitmaps(Bitmap[] bitmaps) {
        if (!this.framesCreated) {
            this.pendingBitmaps = bitmaps;
            return;
        }
        for (int i=0; i<this.frameImageViews.size(); ++i) {
            if (i < bitmaps.length && bitmaps[i] != null) {
                ArrayList<ImageView> viewsList = this.frameImageViews;
                viewsList.get(i).setImageBitmap(bitmaps[i]);
            }
        }
    }

    @Override  // android.view.ViewGroup
    public void onLayout(boolean changed, int left1, int top, int right, int bottom) {
        super.onLayout(changed, left1, top, right, bottom);
        if(this.framesCreated) {
            return;
        }
        this.framesCreated = true;
        androidx.constraintlayout.widget.ConstraintSet constraintSet = new androidx.constraintlayout.widget.ConstraintSet();
        this.frameImageViews = new ArrayList<ImageView>();
        for(int i = 0; i < this.getFramesNum(); ++i) {
            int left = i * this.frameWidth;
            ImageView viewFrame = new ImageView(this.getContext());

            ArrayList<ImageView> viewsList = this.frameImageViews;
            viewsList.add(viewFrame);
            viewFrame.setId(View.generateViewId());
            viewFrame.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewFrame.setLayoutParams(new ConstraintLayout.LayoutParams(this.frameWidth, -1));
            rootLayout.addView(viewFrame, 0);
            constraintSet.clone(this.rootLayout);
            constraintSet.connect(viewFrame.getId(), 6, this.rootLayout.getId(), 6, left);
            constraintSet.applyTo(this.rootLayout);
        }
        Bitmap[] bitmaps = this.pendingBitmaps;
        if(bitmaps != null) {
            setFrameBitmaps(bitmaps);
        }
    }

    @Override  // android.view.View
    public boolean onTouchEvent(MotionEvent event) {
        if(event != null) {
            // Actions: 0 is down, 1 is up and 2 is move. Any other action leaves touchMode
            // unchanged.
            int width = event.getAction();
            if(width == 0) {
                float x = event.getX();
                // When both handles are within tolerance, the closer one wins and a tie goes to
                // the left. Example: with borders at 100 and 130 and a touch at 120, the distances
                // are 20 and 10, so the right handle is chosen.
                float leftBorder = Math.abs(x - this.getLeftBorderX());
                float rightBorder = Math.abs(x - this.getRightBorderX());
                if(leftBorder <= (float)this.touchTolerance) {
                    if(rightBorder < leftBorder) {
                        this.touchMode = TOUCH_MODE_RIGHT_CONTROL;
                    }
                    else {
                        this.touchMode = TOUCH_MODE_LEFT_CONTROL;
                    }
                }
                else if(rightBorder <= (float)this.touchTolerance) {
                    this.touchMode = TOUCH_MODE_RIGHT_CONTROL;
                }
                else if(x > this.getLeftBorderX() && x < this.getRightBorderX()) {
                    this.touchMode = TOUCH_MODE_STATE_VIEW;
                }
                else {
                    this.touchMode = TOUCH_MODE_NONE;
                }

                if(this.touchMode == TOUCH_MODE_LEFT_CONTROL || this.touchMode == TOUCH_MODE_RIGHT_CONTROL) {
                    WeakReference<TrimSelectionListener> rangeListener = this.rangeListener;
                    if(rangeListener != null) {
                        TrimSelectionListener trimSelectionListener = rangeListener.get();
                        if(trimSelectionListener != null) {
                            trimSelectionListener.onDismiss();
                        }
                    }
                }

                if(this.touchMode == TOUCH_MODE_STATE_VIEW) {
                    WeakReference<TrimSelectionListener> stateListener = this.stateListener;
                    if(stateListener != null) {
                        TrimSelectionListener stateSelectionListener = stateListener.get();
                        if(stateSelectionListener != null) {
                            stateSelectionListener.onDismiss();
                        }
                    }
                }
            }
            else if(width != 1) {
                if(width == 2) {
                    float x = event.getX();
                    width = this.touchMode;
                    if(width != TOUCH_MODE_NONE) {
                        // Neither handle is moved by a drag here. Both handle modes only re-clamp
                        // the state view against the handles' current positions.
                        if(width == TOUCH_MODE_LEFT_CONTROL){
                            this.clampVideoState();
                        }
                        else if(width == TOUCH_MODE_RIGHT_CONTROL) {
                            this.clampVideoState();
                        }
                        else if(width == TOUCH_MODE_STATE_VIEW) {
                            // Uses the raw touch x, not centered on the state view.
                            this.setVideoState(x);
                        }
                    }
                }
            }
            else {
                // Lifting the finger ends the gesture, so later moves are ignored until the next
                // down.
                this.touchMode = TOUCH_MODE_NONE;
            }
        }
        return true;
    }

    @Override  // app.ui.project.PlaybackControl
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public final void setProjectDbEntity(ProjectDbEntity project) {
        this.projectDbEntity = project;
    }

    /**
     * The weak reference means the view does not keep the listener alive. Every use checks get()
     * for null.
     */
    public final void setRangeListener(WeakReference<TrimSelectionListener> rangeListener) {
        this.rangeListener = rangeListener;
    }

    public final void setStateListener(WeakReference<TrimSelectionListener> stateListener) {
        this.stateListener = stateListener;
    }
}
