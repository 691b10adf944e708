package app.trim;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import app.errors.TrimException;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Cuts the range [startMs, endMs) out of an mp4 without re-encoding: the samples of every audio
 * and video track are copied into a new mp4. The cut starts at the sync frame at or before
 * startMs, so the video can begin slightly earlier than asked.
 */
public final class VideoTrimmer {
    private static final int BUFFER_SIZE = 1024 * 1024;

    private VideoTrimmer() {
    }

    /**
     * Writes the trimmed copy of {@code src} to {@code target}, reporting progress in percent of
     * the range to the callback (which may be null).
     */
    public static void trim(String src, File target, int startMs, int endMs, TrimWorker.TrimCallback callback)
            throws IOException, TrimException {
        if (endMs <= startMs) {
            throw new TrimException("Empty trim range " + startMs + ".." + endMs);
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean muxerStarted = false;
        try {
            extractor.setDataSource(src);
            muxer = new MediaMuxer(target.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            int[] trackMap = new int[trackCount];
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && (mime.startsWith("audio/") || mime.startsWith("video/"))) {
                    extractor.selectTrack(i);
                    trackMap[i] = muxer.addTrack(format);
                } else {
                    trackMap[i] = -1;
                }
            }
            // The source rotation is kept, so a portrait recording stays portrait.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(src);
                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                if (rotation != null) {
                    muxer.setOrientationHint(Integer.parseInt(rotation));
                }
            } catch (RuntimeException ignored) {
                // No rotation: the default orientation is written.
            } finally {
                retriever.release();
            }

            long startUs = startMs * 1000L;
            long endUs = endMs * 1000L;
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            muxer.start();
            muxerStarted = true;

            ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long firstSampleUs = -1;
            int lastProgress = -1;
            while (true) {
                info.offset = 0;
                info.size = extractor.readSampleData(buffer, 0);
                // Past the last sample the size or the track index is -1.
                if (info.size < 0 || extractor.getSampleTrackIndex() < 0) {
                    break;
                }
                long sampleUs = extractor.getSampleTime();
                if (sampleUs >= endUs) {
                    break;
                }
                if (firstSampleUs < 0) {
                    firstSampleUs = sampleUs;
                }
                int track = trackMap[extractor.getSampleTrackIndex()];
                if (track >= 0) {
                    info.presentationTimeUs = sampleUs - firstSampleUs;
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                            ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(track, buffer, info);
                }
                if (callback != null && sampleUs > startUs) {
                    int progress = (int) ((sampleUs - startUs) * 100 / (endUs - startUs));
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        callback.onProgress(progress);
                    }
                }
                extractor.advance();
            }
            if (firstSampleUs < 0) {
                throw new TrimException("No samples in " + startMs + ".." + endMs);
            }
        } catch (IllegalStateException | IllegalArgumentException e) {
            throw new TrimException(e);
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    if (muxerStarted) {
                        muxer.stop();
                    }
                    muxer.release();
                } catch (IllegalStateException e) {
                    // A muxer that wrote nothing cannot stop; the temp file is removed by the caller.
                }
            }
        }
    }
}
