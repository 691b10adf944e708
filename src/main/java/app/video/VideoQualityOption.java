package app.video;

import android.content.Context;
import android.media.CamcorderProfile;

import camera.video.VideoRecordingUtils;

import java.util.Arrays;
import java.util.Collection;

/**
 * The video qualities one camera supports: sizes holds the quality keys stored in preferences
 * (for example "5" or "5_r1280x720") and labels the matching texts shown to the user, index for
 * index.
 */
public final class VideoQualityOption {
    public final String[] sizes;
    public final String[] labels;

    public VideoQualityOption(String[] sizes, String[] labels) {
        this.sizes = sizes;
        this.labels = labels;
    }

    /**
     * Builds the option for the given qualities of camera cameraIndex, labelling each by the frame
     * height of its profile, for example "HD 720p" ("HD" from 720 lines up: capture zooms only in HD).
     */
    public static VideoQualityOption create(Context context, Collection<String> qualities, int cameraIndex) {
        String[] sizes = qualities.toArray(new String[0]);
        String[] labels = new String[sizes.length];
        for (int i = 0; i < sizes.length; i++) {
            CamcorderProfile profile = VideoRecordingUtils.selectCamcorderProfile(sizes[i], cameraIndex);
            labels[i] = profile != null ? (profile.videoFrameHeight >= 720 ? "HD " : "") + profile.videoFrameHeight + "p" : sizes[i];
        }
        return new VideoQualityOption(sizes, labels);
    }

    @Override
    public String toString() {
        return "VideoQualityOption(" + Arrays.toString(sizes) + ")";
    }
}
