package app.metadata;

import com.melvofen.android.db.greendao.SlideDBEntity;

/**
 * A slide placed in a video: the slide row to copy and the time (ms) from the video start at
 * which it shows.
 */
public final class SlideRange {
    public final SlideDBEntity slide;
    public final Long videoOffset;

    public SlideRange(SlideDBEntity slide, Long videoOffset) {
        this.slide = slide;
        this.videoOffset = videoOffset;
    }
}
