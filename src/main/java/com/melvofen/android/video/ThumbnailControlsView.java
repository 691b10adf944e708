/*
 * A strip of thumbnail frames with a draggable video card that previews the video at the time the
 * card points to. The constructor inflates the layout and attaches a ThumbnailSurfaceListener to
 * the texture. setProject and attachVideo build a FadingMediaPlayer that draws onto that texture.
 * onLayout creates the frame ImageViews once, and setFrameBitmaps fills them, holding bitmaps back
 * until the views exist. Dragging goes through setVideoState, which turns the card's x into a time
 * inside the trimmed range, reports it and seeks. It also opens the throttler, so setPlaying
 * ignores playback updates while the throttler reports open.
 */
package com.melvofen.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melvofen.android.R;
import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.db.greendao.VideoDbEntity;

import app.ui.project.PlaybackControl;
import app.ui.project.ThumbnailSurfaceListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.melvofen.packet.MelvofenPacketUtils;

import playback.FadingMediaPlayer;

import app.throttle.ProtectionChecker;
import app.throttle.ProtectionTimer;

import app.trim.TrimSelectionListener;

public final class ThumbnailControlsView extends ConstraintLayout implements PlaybackControl, MediaPlayer.OnPreparedListener {
    /**
     * Full video length in the same time units the listener and seekTo receive. setDuration is the
     * only code here that sets it.
     */
    public int duration;
    /**
     * An endOffset of zero or less means no end trim. Otherwise it is the absolute end time of the
     * trimmed range.
     */
    public int endOffset;
    public boolean framesCreated;
    public ArrayList<ImageView> frameImageViews;
    public final int frameWidth;
    /**
     * Card x, truncated to an int, from the last drag. setPlaying compares against it to skip
     * redundant moves.
     */
    public int lastPosition;
    /**
     * Bitmaps that arrived before onLayout built the frame views; onLayout replays them once.
     */
    public Bitmap[] pendingBitmaps;
    public ProjectDbEntity project;
    public WeakReference<TrimSelectionListener> stateListener;
    public int startOffset;
    /**
     * While open, setPlaying returns early, so playback updates cannot move the card away from the
     * user's drag.
     */
    public final ProtectionChecker throttler;
    public ConstraintLayout imageLayout;
    public CardView videoCard;
    public FadingMediaPlayer mediaPlayer;
    public TextureView videoTexture;

    public ThumbnailControlsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        Context viewContext = getContext();
        // Slot width in pixels. getFramesNum divides the view width by it.
        this.frameWidth = MelvofenPacketUtils.dpToPx(viewContext, 80.0f);
        this.throttler = new ProtectionTimer(100L);
        // Created before inflation but attached only after the texture view has been looked up.
        ThumbnailSurfaceListener surfaceListener = new ThumbnailSurfaceListener(this);
        inflate(context, R.layout.thumbnail_control_view, this);
        View rootView = findViewById(R.id.root_layout);
        ConstraintLayout view = (ConstraintLayout)rootView;
        View cardView = findViewById(R.id.view_video_cv);
        this.videoCard = (CardView)cardView;
        View textureView = findViewById(R.id.view_video_frame);
        this.videoTexture = (TextureView)textureView;
        View imageFrameView = findViewById(R.id.view_image_frame);
        this.imageLayout = (ConstraintLayout)imageFrameView;
        view.setClipToOutline(true);
        this.videoTexture.setSurfaceTextureListener(surfaceListener);
    }

    /**
     * Length of the trimmed range. Example: with duration 10000, startOffset 1000 and endOffset
     * 8000, the result is 9000 - 2000 = 7000, which is end minus start. With endOffset 0, it is
     * 9000.
     */
    private final int getNewVideoDuration() {
        int trimmedDuration = this.duration - this.startOffset;
        return trimmedDuration - (this.endOffset <= 0 ? 0 : this.duration - this.endOffset);
    }

    /**
     * Largest x the card may take and still fit inside the view. Example: a 1000 px view with a
     * 200 px card gives 800.
     */
    private final float getRightBorderX() {
        return ((float)getWidth()) - ((float)this.videoCard.getWidth());
    }

    public static final void attachVideo(ThumbnailControlsView thumbnailControlsView, ProjectDbEntity projectDbEntity) {
        thumbnailControlsView.setVideoController(projectDbEntity);
    }

    /**
     * Builds a new player on each call and replaces the field. The surface comes from the
     * texture's SurfaceTexture, so the texture must already be available; setProject checks this.
     * Rewinder makes the player seek to zero once prepared.
     */
    private final void setVideoController(ProjectDbEntity project) {
        FadingMediaPlayer newPlayer = new FadingMediaPlayer();
        this.mediaPlayer = newPlayer;
        newPlayer.reset();
        MediaPlayer surfacePlayer = this.mediaPlayer;
        if (surfacePlayer != null) {
            surfacePlayer.setSurface(new Surface(this.videoTexture.getSurfaceTexture()));
        }
        FadingMediaPlayer preparingPlayer = this.mediaPlayer;
        if (preparingPlayer != null) {
            preparingPlayer.prepare(project, Rewinder.INSTANCE);
        }
        Size size;
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
            VideoDbEntity videoDbEntity = project.getVideoDbEntity();
            String path = null;
            if (videoDbEntity != null) {
                path = videoDbEntity.getFullFileName();
            }
            // Keys 18 and 19 are MediaMetadataRetriever's video width and height. A null path,
            // missing metadata (Integer.valueOf(null) throws) or any other failure is caught and
            // leaves size null.
            mediaMetadataRetriever.setDataSource(path);
            Integer vWidth = Integer.valueOf(mediaMetadataRetriever.extractMetadata(18));
            Integer vHeight = Integer.valueOf(mediaMetadataRetriever.extractMetadata(19));
            size = new Size(vWidth.intValue(), vHeight.intValue());
            } finally {
                // Releasing in finally frees the retriever even when reading the metadata fails.
                mediaMetadataRetriever.release();
            }
        }
        catch(Exception unused) {
            size = null;
        }
        if(size != null) {
            // Stretches the texture horizontally by the aspect ratio. For example, 1920x1080 gives
            // a scaleX of about 1.78.
            float width = ((float)size.getWidth()) / ((float)size.getHeight());
            this.videoTexture.setScaleX(width);
        }
    }

    /**
     * Maps the card position to a time. Example: with a right border of 800, x of 400, startOffset
     * 1000 and a trimmed length of 7000, the time is 1000 + 0.5 * 7000 = 4500. That time is
     * reported with 0 and true, and the player seeks to it only when it is not playing.
     */
    private final void setVideoState(float x) {
        // Opened first, so any setPlaying call triggered by this drag or its seek is ignored.
        this.throttler.open();
        this.videoCard.setX(x);
        this.lastPosition = (int)x;
        int startFrame = this.startOffset;
        float currentTime = startFrame + x / this.getRightBorderX() * ((float)this.getNewVideoDuration());
        WeakReference<TrimSelectionListener> stateListener = this.stateListener;
        if(stateListener != null) {
            TrimSelectionListener trimSelectionListener = stateListener.get();
            if(trimSelectionListener != null) {
                trimSelectionListener.onRangeChanged((int)currentTime, 0, true);
            }
        }
        MediaPlayer mediaPlayer = this.mediaPlayer;
        if(mediaPlayer != null && mediaPlayer.isPlaying() == false) {
            this.seekTo((int)currentTime);
        }
    }

    @Override  // app.ui.project.PlaybackControl
    public void setPlaying(int position, boolean forceUpdate) {
        if (this.throttler.isOpen()) {
            return;
        }
        int i = position - this.startOffset;
        int newPosition = i < 0 ? 0 : i;
        float left = this.getRightBorderX();
        float percent = (float)newPosition / this.getNewVideoDuration() * left;
        if (((int)percent) == this.lastPosition) {
            return;
        }
        this.videoCard.setX(percent);
    }

    public final int getFrameWidth() {
        return this.frameWidth;
    }

    public final int getFramesNum() {
        // Rounds up so a partly covered last slot still gets a frame. Example: 1000 / 240 = 4.17,
        // which becomes 5.
        return (int)Math.ceil(((double)this.getWidth()) / ((double)this.frameWidth));
    }

    public final WeakReference<TrimSelectionListener> getStateListener() {
        return this.stateListener;
    }

    public final Integer getThumbnailTime() {
        MediaPlayer mediaPlayer = this.mediaPlayer;
        // Null until a player has been created.
        return mediaPlayer == null ? null : mediaPlayer.getCurrentPosition();
    }

    public final void pause() {
        FadingMediaPlayer mediaPlayer = this.mediaPlayer;
        if(mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public final void seekTo(int time) {
        MediaPlayer mediaPlayer = this.mediaPlayer;
        if(mediaPlayer != null) {
            // Mode 3 is MediaPlayer.SEEK_CLOSEST, which lands on the nearest frame rather than the
            // nearest sync frame.
            mediaPlayer.seekTo(time, 3);
        }
    }

    public final void setFrameBitmaps(Bitmap[] bitmaps) {
        // Before layout, only the latest array is kept; an earlier pending array is overwritten.
        if (!this.framesCreated) {
            this.pendingBitmaps = bitmaps;
            return;
        }
        int count = this.frameImageViews.size();
        // Bitmaps are matched to frames by index. Extra bitmaps and null entries are skipped.
        for (int i=0; i<count; ++i) {
            if (i < bitmaps.length && bitmaps[i] != null) {
                ArrayList<ImageView> viewsList = this.frameImageViews;
                // Only fill frames that have no image yet
                if (viewsList.get(i).getDrawable() == null) {
                    viewsList.get(i).setImageBitmap(bitmaps[i]);
                }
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
        int count = this.getFramesNum();
        int i = 0;
        while(i < count) {
            // Left margin of this frame. Frames sit side by side, frameWidth apart.
            int t = i * this.frameWidth;
            ImageView viewFrame = new ImageView(this.getContext());

            ArrayList<ImageView> viewsList = this.frameImageViews;
            viewsList.add(viewFrame);
            viewFrame.setId(View.generateViewId());
            viewFrame.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // -1 is MATCH_PARENT, so each frame fills the image layout's height.
            viewFrame.setLayoutParams(new ConstraintLayout.LayoutParams(this.frameWidth, -1));
            // Adding at index 0 draws the frame beneath the layout's existing children.
            imageLayout.addView(viewFrame, 0);
            // The set is cloned again after each addView, so it includes the new view before the
            // constraint is applied.
            constraintSet.clone(this.imageLayout);
            // Side 6 is ConstraintSet.START; the frame's start edge is tied to the layout's start
            // with margin t.
            constraintSet.connect(viewFrame.getId(), 6, this.imageLayout.getId(), 6, t);
            constraintSet.applyTo(this.imageLayout);
            ++i;
        }

        // Replays bitmaps that arrived before the frames existed.
        Bitmap[] bitmaps = this.pendingBitmaps;
        if(bitmaps != null) {
            setFrameBitmaps(bitmaps);
        }
    }

    @Override  // android.view.View
    public boolean onTouchEvent(MotionEvent event) {
        // Only action 2, ACTION_MOVE, moves the card. Returning true for every event keeps the
        // gesture coming to this view.
        if(event != null && event.getAction() == 2) {
            float x = event.getX();
            // Centers the card under the finger, then clamps it. Example: with a 200 px card and
            // the finger at 50, the result is -50, which is clamped to 0.
            float videoX = x - ((float)(this.videoCard.getWidth() / 2));
            if(videoX < 0.0f) {
                this.setVideoState(0.0f);
                return true;
            }

            if(videoX > this.getRightBorderX()) {
                this.setVideoState(this.getRightBorderX());
                return true;
            }
            this.setVideoState(videoX);
        }
        return true;
    }

    @Override  // app.ui.project.PlaybackControl
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * The player is built here only when the texture is already available; otherwise the project
     * is only stored.
     */
    public final void setProject(ProjectDbEntity project) {
        this.project = project;
        if(this.videoTexture.isAvailable() && project != null) {
            this.setVideoController(project);
        }
    }

    public final void setStateListener(WeakReference<TrimSelectionListener> stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Does nothing. setVideoController passes Rewinder.INSTANCE to prepare rather than this view.
     */
    @Override  // android.media.MediaPlayer$OnPreparedListener
    public void onPrepared(MediaPlayer player) {
    }
}
