/*
 * Draws a trim bar: a row of frame thumbnails, two draggable handles that bound a selection, and a
 * playback marker (videoStateView) that stays between them. onTouchEvent picks what a touch drags.
 * Handles move by changing their padding and report the selection in duration units to
 * rangeListener. The marker reports its position to stateListener. setPlaying moves the marker
 * from playback time, but not while a marker drag holds updateThrottle open. Thumbnail views are
 * built on the first onLayout, and bitmaps that arrive earlier wait in pendingBitmaps.
 */
package com.melvofen.android.video.trim;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.melvofen.android.R;
import com.melvofen.android.db.greendao.ProjectDbEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.ui.project.PlaybackControl;
import app.trim.TrimSelectionListener;
import app.throttle.ProtectionChecker;
import app.throttle.ProtectionTimer;
import app.melvofen.packet.MelvofenPacketUtils;

public final class TrimControlsView extends ConstraintLayout implements PlaybackControl {
    /**
     * Playback marker, placed with setX and kept between getLeftBorderX() and getRightBorderX().
     */
    public final View videoStateView;
    public final ImageView leftControl;
    public final ImageView rightControl;
    public final ConstraintLayout rootLayout;

    /**
     * 40dp reach within which a touch-down grabs a handle instead of the marker.
     */
    public final int touchSlop;
    // 0 = none, 1 = left handle, 2 = right handle, 3 = playback position
    public int dragMode;
    /**
     * Inset at both ends of the track, removed from the width before an x position is mapped to
     * time.
     */
    public final float borderWidth;

    /**
     * Receives the selection start and end from notifyRangeChanged, and onDismiss when a handle
     * drag begins.
     */
    public WeakReference<TrimSelectionListener> rangeListener;
    /**
     * 80dp width of each thumbnail, which also sets how many thumbnails getFramesNum asks for.
     */
    public final int frameWidth;
    /**
     * Becomes true in the first onLayout, so thumbnails are built once for the width at that time.
     */
    public boolean framesInitialized;

    public int duration;

    /**
     * Built with 100. Opened on every marker drag step so setPlaying leaves the marker where the
     * finger put it.
     */
    public final ProtectionChecker updateThrottle;
    public ProjectDbEntity projectDbEntity;
    /**
     * Receives the marker time from setVideoState, and onDismiss when a marker drag begins.
     */
    public WeakReference<TrimSelectionListener> stateListener;
    public ArrayList<ImageView> frameImageViews;
    /**
     * Bitmaps given before the first layout, applied once the thumbnail views exist.
     */
    public Bitmap[] pendingBitmaps;

    /**
     * The inflated layout must contain every looked-up id with a matching view type, or the casts
     * below fail.
     */
    public TrimControlsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);

        frameWidth = MelvofenPacketUtils.dpToPx(context, 80.0F);
        touchSlop = MelvofenPacketUtils.dpToPx(context, 40.0F);
        borderWidth = context.getResources().getDimension(R.dimen.trim_border_width);
        updateThrottle = new ProtectionTimer(100L);
        ViewGroup.inflate(context, R.layout.trim_control_view, this);

        View videoStateView = findViewById(R.id.view_video_state);
        this.videoStateView = videoStateView;

        View leftControl = findViewById(R.id.img_control_left);
        this.leftControl = (ImageView) leftControl;

        View rightControl = findViewById(R.id.img_control_right);
        this.rightControl = (ImageView) rightControl;

        View rootLayout = findViewById(R.id.root_layout);
        this.rootLayout = (ConstraintLayout) rootLayout;

        findViewById(R.id.view_top_line);

        // Clips the thumbnails, whose count is rounded up, to the root's outline.
        this.rootLayout.setClipToOutline(true);
    }

    /**
     * The selection starts at the right edge of the left handle, so a wider handle moves the start
     * right.
     */
    private final float getLeftBorderX() {
        return leftControl.getX() + leftControl.getWidth();
    }

    /**
     * The selection ends at the left edge of the right handle.
     */
    private final float getRightBorderX() {
        return rightControl.getX();
    }

    /**
     * Example with width 1000, borderWidth 10 and duration 60000: an x of 505 inside the borders
     * gives (505-10)/980*60000 ≈ 30306, which is sent as the start with 0 as the second value.
     */
    private final void setVideoState(float x) {
        updateThrottle.open();
        float clampedX = x;
        if (x <= getLeftBorderX()) {
            clampedX = getLeftBorderX();
        } else if (videoStateView.getWidth() + x >= getRightBorderX()) {
            clampedX = getRightBorderX() - videoStateView.getWidth();
        }
        videoStateView.setX(clampedX);
        float viewWidth = (float)getWidth();
        float videoViewPosition = (clampedX - borderWidth) / (viewWidth - 2 * borderWidth) * duration;
        if (stateListener != null) {
            TrimSelectionListener listener = stateListener.get();
            if (listener != null) {
                listener.onRangeChanged((int) videoViewPosition, 0, true);
            }
        }
    }

    @Override
    public void setPlaying(int TimeInMills, boolean onlyCheckThrottle) {
        if (!updateThrottle.isOpen()) {
            float position = (float)TimeInMills / duration;
            float videoStatePosition = borderWidth + (position * (getWidth() - borderWidth - videoStateView.getWidth() - borderWidth));
            videoStateView.setX(videoStatePosition);
        }
    }

    public final int getFrameWidth() {
        return frameWidth;
    }

    /**
     * Rounds up so the last thumbnail covers any leftover width: 1050px over 200px frames gives 6.
     * A width of 0 gives 0.
     */
    public final int getFramesNum() {
        return (int)Math.ceil(getWidth() / (double)frameWidth);
    }

    public final ProjectDbEntity getProjectDbEntity() {
        return projectDbEntity;
    }

    public final WeakReference<TrimSelectionListener> getRangeListener() {
        return rangeListener;
    }

    public final WeakReference<TrimSelectionListener> getStateListener() {
        return stateListener;
    }

    /**
     * Called after a handle move. It goes through setVideoState, so it also opens the throttle and
     * notifies stateListener.
     */
    public final void clampVideoState() {
        if (videoStateView.getX() < getLeftBorderX()) {
            setVideoState(getLeftBorderX());
        } else if (videoStateView.getX() + videoStateView.getWidth() > getRightBorderX()) {
            setVideoState(getRightBorderX() - videoStateView.getWidth());
        }

    }

    public final void notifyRangeChanged() {
        // Same mapping as setVideoState. With width 1000, borderWidth 10 and duration 60000, a
        // left border at 255 gives 245/980*60000 = 15000.
        float leftRangeValue = (getLeftBorderX() - borderWidth) / (getWidth() - 2 * borderWidth) * (float) duration;
        float rightRangeValue = (getRightBorderX() - borderWidth) / (getWidth() - 2 * borderWidth) * (float) duration;
        if (rangeListener != null) {
            TrimSelectionListener selectionListener = rangeListener.get();
            if (selectionListener != null) {
                selectionListener.onRangeChanged((int) leftRangeValue, (int) rightRangeValue, true);
            }
        }
    }

    /**
     * Fills only views that have no drawable yet, so the first bitmap given for a slot stays. Null
     * entries and slots beyond frames.length are skipped.
     */
    public final void applyFrameBitmaps(Bitmap[] frames) {
        if (!framesInitialized) {
            pendingBitmaps = frames;
            return;
        }
        int framesNum = Math.min(getFramesNum(), frameImageViews.size());
        for (int i = 0; i < framesNum; i++) {
            if (i < frames.length && frames[i] != null) {
                ImageView frameImageView = frameImageViews.get(i);
                if (frameImageView.getDrawable() == null) {
                    frameImageViews.get(i).setImageBitmap(frames[i]);
                }
            }
        }
    }

    @Override
    public void onLayout(boolean aBoolean, int left, int top, int right, int bottom) {
        super.onLayout(aBoolean, left, top, right, bottom);
        if (!framesInitialized) {
            framesInitialized = true;
            ConstraintSet constraintSet = new ConstraintSet();
            frameImageViews = new ArrayList<>();
            int framesNum = getFramesNum();

            for (int i = 0; i < framesNum; i++) {
                int margin = i * frameWidth;
                ImageView frameImageView = new ImageView(getContext());
                frameImageViews.add(frameImageView);
                frameImageView.setId(View.generateViewId());
                frameImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                frameImageView.setLayoutParams(new ConstraintLayout.LayoutParams(frameWidth, -1));
                rootLayout.addView(frameImageView, 0);
                constraintSet.clone(rootLayout);
                constraintSet.connect(frameImageView.getId(), 6, rootLayout.getId(), 6, margin);
                constraintSet.applyTo(rootLayout);
            }

            // Applies bitmaps that arrived before layout, now that framesInitialized is true.
            Bitmap[] bitmaps = pendingBitmaps;
            if (bitmaps != null) {
                applyFrameBitmaps(bitmaps);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event != null) {
            switch (event.getAction()) {
                case 0:
                    float x = event.getX();
                    if (Math.abs(x - getLeftBorderX()) <= touchSlop) {
                        // When the handles are close enough that both are in reach, the nearer one
                        // wins, and a tie goes to the left handle.
                        if (Math.abs(x - getRightBorderX()) < Math.abs(x - getLeftBorderX())) {
                            dragMode = 2;
                        } else {
                            dragMode = 1;
                        }
                    } else if (Math.abs(x - getRightBorderX()) <= touchSlop) {
                        dragMode = 2;
                    } else if (x > getLeftBorderX() && x < getRightBorderX()) {
                        dragMode = 3;
                    } else {
                        dragMode = 0;
                    }

                    // onDismiss goes to the listener of whichever element this gesture will drag.
                    if (dragMode == 1 || dragMode == 2) {
                        if (rangeListener != null) {
                            TrimSelectionListener listener = rangeListener.get();
                            if (listener != null) {
                                listener.onDismiss();
                            }
                        }
                    }

                    if (dragMode == 3) {
                        if (stateListener != null) {
                            TrimSelectionListener listener = stateListener.get();
                            if (listener != null) {
                                listener.onDismiss();
                            }
                        }
                    }
                    break;
                case 1:
                    dragMode = 0;
                    break;
                case 2:
                    x = event.getX();
                    switch (dragMode) {
                        case 0:
                        default:
                            break;
                        case 1:
                            // Half the border is subtracted so the handle's edge sits under the
                            // finger. The padding is applied only while the gap to the right
                            // handle still exceeds the marker's width, so the handles cannot close
                            // over the marker.
                            float padding = Math.max(x - borderWidth / 2, 0.0F);
                            if (getRightBorderX() - borderWidth - padding > videoStateView.getWidth()) {
                                leftControl.setPadding((int)padding, 0, 0, 0);
                                notifyRangeChanged();
                            }

                            // Runs even when the padding was refused, so the marker is pulled back
                            // inside after every handle move.
                            clampVideoState();
                            break;
                        case 2:
                            // Mirror of the left case, measured from the right edge: with width
                            // 1000, x 900 and borderWidth 10, the padding is 95.
                            padding = Math.max(getWidth() - x - borderWidth / 2, 0.0F);
                            if (getWidth() - borderWidth - padding - getLeftBorderX() > videoStateView.getWidth()) {
                                rightControl.setPadding(0, 0, (int)padding, 0);
                                notifyRangeChanged();
                            }

                            clampVideoState();
                            break;
                        case 3:
                            setVideoState(x);
                    }
            }
        }

        return true;
    }

    @Override
    public void setDuration(int timeInMillis) {
        duration = timeInMillis;
    }


    public final void setProjectDbEntity(ProjectDbEntity entity) {
        projectDbEntity = entity;
    }

    public final void setRangeListener(WeakReference<TrimSelectionListener> reference) {
        rangeListener = reference;
    }


    public final void setStateListener(WeakReference<TrimSelectionListener> reference) {
        stateListener = reference;
    }
}
