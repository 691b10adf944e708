package app.metadata;

import app.bookmarks.BookmarkItem;
import app.capture3.McInfo;

import java.io.File;
import java.util.List;

/**
 * What a new or updated project is built from: the video file and the data recorded with it.
 * Any list may be null when nothing was recorded.
 */
public final class ProjectParams {
    public final File videoFile;
    public final List<SlideRange> slides;
    public final PresentationInfo presentationInfo;
    public final List<AudioChannelRange> audioChannels;
    public final List<? extends BookmarkItem> bookmarks;
    public final McInfo recordEvents;
    public final String title;
    /** True for a video imported from outside the app rather than recorded. */
    public final boolean imported;

    public ProjectParams(File videoFile, List<SlideRange> slides, PresentationInfo presentationInfo,
            List<AudioChannelRange> audioChannels, List<? extends BookmarkItem> bookmarks,
            McInfo recordEvents) {
        this(videoFile, slides, presentationInfo, audioChannels, bookmarks, recordEvents, null, false);
    }

    public ProjectParams(File videoFile, List<SlideRange> slides, PresentationInfo presentationInfo,
            List<AudioChannelRange> audioChannels, List<? extends BookmarkItem> bookmarks,
            McInfo recordEvents, String title) {
        this(videoFile, slides, presentationInfo, audioChannels, bookmarks, recordEvents, title, false);
    }

    public ProjectParams(File videoFile, List<SlideRange> slides, PresentationInfo presentationInfo,
            List<AudioChannelRange> audioChannels, List<? extends BookmarkItem> bookmarks,
            McInfo recordEvents, String title, boolean imported) {
        this.videoFile = videoFile;
        this.slides = slides;
        this.presentationInfo = presentationInfo;
        this.audioChannels = audioChannels;
        this.bookmarks = bookmarks;
        this.recordEvents = recordEvents;
        this.title = title;
        this.imported = imported;
    }
}
