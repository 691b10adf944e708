/*
 * Records one video encoder, fed by the camera through an input surface, and several audio
 * encoders, fed with blocks read from frameSource, into a single MPEG-4 file, with every codec
 * callback and posted task running on one handler thread. Encoded buffers that arrive before the
 * muxer runs are held in pendingOutputs. The muxer is started once the video track is added and
 * every codec has reported an output format, and the held buffers are then flushed. Video times
 * are made relative to the first video frame, and audio times are counted from samples sent.
 * Timestamps inside pause ranges are dropped, and later timestamps are shifted back by the paused
 * length. start must be called before stop; stop ends video first, the audio codecs follow, and
 * finishIfStopped closes the file.
 */
package com.melvofen.android.capture.multitrack;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;

import androidx.annotation.NonNull;

import app.capture.internal.CaptureCamera2;

import com.melvofen.android.utils.Logger;

import recorder.RecorderData;
import app.capture.exception.CaptureException;
import app.capture.status.ErrorCode;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * One shared instance is reached through SingletonHolder, since the constructor is private. The
 * public fields are changed both by codec callbacks on the handler thread and by the synchronized
 * start and stop methods.
 */
public class MultiTrackRecorder implements MultitrackTypes {

    private static final String TAG = "MELVOFEN!";

    public HandlerThread handlerThread;
    public Handler handler;


    /**
     * The thread runs at urgent audio priority. Its handler receives the codec callbacks
     * registered in start, the posted listener tasks and the force-stop timer, so these all run
     * one after another.
     */
    private MultiTrackRecorder() {
        handlerThread = new HandlerThread("MultiTrackRecorder", Process.THREAD_PRIORITY_URGENT_AUDIO);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * While true, sendDataToMuxer drops any buffer timed after pauseBeginUs. stop clears it.
     */
    public volatile boolean pauseRequested = false;
    // Set once by CaptureManager.initialize(); the recorder is shared and set up only once.
    public boolean initialized = false;
    // Delay, in µs, between a resume request and the end of its pause range.
    public long resumeDelayUs;

    public CaptureCamera2 camera;
    public MultitrackRecorder frameSource;

    /**
     * currentFile and sessionFiles are read as a String and a List<String>. start appends each
     * output path, and removeBrokenSessionFile takes a failed one back out.
     */
    public final RecorderData recorderData = new RecorderData(7);


    public int trackCount = 1;
    /**
     * Source channels given to each audio codec. Codec number n, counted in map order, reads
     * channels n*channelCount up to n*channelCount+channelCount-1; with channelCount 2, the second
     * audio codec gets channels 2 and 3.
     */
    public int channelCount = 1;
    /**
     * Divides sentSamples to give audio timestamps: 48,000 samples sent at 48 kHz give 1,000,000
     * µs.
     */
    public int sampleRate = 48_000;
    public int frameRate = 30;

    // THESE ARE RELATIVE TIMESTAMPS (AFTER VIDEO START)
    public ArrayList<Pair<Long, Long>> pauseRanges = new ArrayList<>();
    /**
     * start sets pauseBeginUs to Long.MIN_VALUE and pauseEndUs to Long.MAX_VALUE. With no pause
     * requested, neither bound then drops a buffer, because no time can exceed Long.MAX_VALUE.
     */
    public long pauseBeginUs;
    public long pauseEndUs;

    /**
     * Every codec callback returns early while this is false. It is true from start until
     * finishIfStopped, handleError or forceStopRunnable clears it.
     */
    public volatile boolean recording = false;
    /**
     * start throws RECORDER_ERROR unless both configured and prepared are true. releaseResources
     * clears both, while handleError and forceStopRunnable clear only configured.
     */
    public boolean configured = false;
    public boolean prepared = false;
    public MediaFormat videoFormat;
    public MediaCodec videoCodec;
    public Surface inputSurface;

    public MediaFormat audioFormat;
    /**
     * Its length sets the number of rows in audioSampleData, and it is passed to readSamples with
     * each block.
     */
    public int[] audioChannelBuffers;


    /**
     * Zero means the origin is not yet known. The first nonzero video presentation time is stored
     * here, and start resets it to zero.
     */
    public long videoStartTimeUs;
    /**
     * Highest relative video time written so far.
     */
    public long lastVideoTimeUs;


    public long offsetUs = 0;
    /**
     * Sum of info.size over each buffer handled after the muxer starts, including buffers dropped
     * for a pause. Codec config buffers add nothing because their size is zeroed first.
     */
    public long currentSentBytes;
    /**
     * A positive value is the byte limit. Once -1 is stored, the limit has been hit, and
     * finishIfStopped resets it to 0 after posting MaxFileSizeTask once. Zero means no limit.
     */
    public long maxFileSize;

    public MediaMuxer muxer;

    /**
     * False until startMuxerIfReady starts the muxer; until then encoder outputs are queued in
     * pendingOutputs. finishIfStopped clears it before stopping the muxer, so sendDataToMuxer
     * refuses any later buffer.
     */
    public boolean muxerStarted;


    /**
     * Passed to frameSource.queueSamples when the first video frame fixes the time origin.
     */
    public final MultitrackRecorder.TrackToken emptyListener = new MultitrackRecorder.TrackToken() {
        @Override
        public void updateNotification(int samplesNum) {
            // Runs on the recorder handler once the sources hold a full block; the next block is
            // read only after every audio codec has taken the previous one.
            if (!recording || !muxerStarted || pendingAudioSamples != 0)
                return;

            // The request is capped at 8192 because each row of audioSampleData holds 8192 shorts.
            // The returned count becomes the block every audio codec must take before another
            // block is read.
            pendingAudioSamples = frameSource.readSamples(audioSampleData, audioChannelBuffers, Math.min(samplesNum, 8192));
            for (MediaCodec codec : codecStates.keySet()) {
                if (codec != videoCodec)
                    queueAudioInput(MultiTrackRecorder.this, codec);
            }
        }
    };

    /**
     * Receives onErrorListener and onMaxFileSize, always through tasks posted on the handler.
     */
    public MultitrackTypes.ControllerHandle listener;

    /**
     * Set by stop and cleared by start. StopSuccessTask and StopTask clear it after calling it,
     * while forceStopRunnable casts it to StopFailHandler.
     */
    public RunningState completionListener;

    /**
     * Holds output buffers in arrival order while the muxer is not started. start replaces it with
     * a new list.
     */
    public LinkedList<PendingOutput> pendingOutputs;

    /**
     * Records one output buffer that is not yet released. The codec keeps that buffer until
     * sendDataToMuxer releases it by bufferIndex.
     */
    public class PendingOutput {

        public PendingOutput(MediaCodec codec, int bufferIndex, MediaCodec.BufferInfo bufferInfo) {
            this.codec = codec;
            this.bufferIndex = bufferIndex;
            this.bufferInfo = bufferInfo;
        }

        public MediaCodec codec;
        public int bufferIndex;
        public MediaCodec.BufferInfo bufferInfo;
    }


    public String outputPath;

    /**
     * INSTANCE is created when this holder class is first initialized, which also starts the
     * recorder's handler thread.
     */
    public static class SingletonHolder {
        public static final MultiTrackRecorder INSTANCE;

        static {
            INSTANCE = new MultiTrackRecorder();
        }
    }

    public final MediaCodec.Callback videoCallback = new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
            // The video codec takes its frames from inputSurface, so its input buffers are only
            // logged and never filled.
            Logger.log(Log.ERROR, TAG, "MTR.VideoCallback: onInputBufferAvailable(" + index + ")");
        }

        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
            if (!recording)
                return;

            // Wall-clock time in µs, read first. It is later subtracted from the first video
            // timestamp, so the two are treated as one time base.
            final long systemTimeUs = System.nanoTime() / 1_000L;
            String infoFlagsStr = "";
            if ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) { infoFlagsStr += " + KEY_FRAME"; }
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) { infoFlagsStr += " + CODEC_CONFIG"; }
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) { infoFlagsStr += " + END_OF_STREAM"; }

            // The buffer index is kept, not released. startMuxerIfReady replays it through this
            // same callback, so its time is made relative then.
            if (!muxerStarted) {
                pendingOutputs.add(new PendingOutput(codec, index, info));
                Logger.log(Log.DEBUG, TAG, "MTR.VideoCallback: OutputBuffers.add(" + index + ") "
                    + "info: size = " + info.size + ", time = " + info.presentationTimeUs + infoFlagsStr);
                return;
            }


            // NOTE: time starts from 0
            if (videoStartTimeUs == 0 && info.presentationTimeUs != 0) {
                videoStartTimeUs = info.presentationTimeUs;
                lastVideoTimeUs = 0;

                // This is how far the wall clock has moved past the first frame, less 20,000 µs.
                // For example, a system time of 5,100,000 and a start of 5,000,000 give 80,000. If
                // the result is negative, it is clamped to 0.
                long audioKeepTimeUs = systemTimeUs - videoStartTimeUs - 20_000;
                if (audioKeepTimeUs < 0)
                    audioKeepTimeUs = 0;

                // Registers emptyListener for blocks of 8192 samples. No block is pending yet, and
                // audioSampleData gets one 8192-short row per entry of audioChannelBuffers.
                frameSource.queueSamples(8192, emptyListener, audioKeepTimeUs);
                pendingAudioSamples = 0;
                audioSampleData = new short[audioChannelBuffers.length][8192];

                Logger.log(Log.DEBUG, TAG, "MTR.VideoCallback: set mVideoStartTimeUs = " + videoStartTimeUs
                    + ", audioKeepTimeUs = " + audioKeepTimeUs + " (systemTimeUs=" + systemTimeUs + ")");
            }
            // Example: with an origin of 5,000,000, a time of 5,033,000 becomes 33,000. An earlier
            // positive time is only logged and keeps its absolute value, and zero or negative
            // times pass unchanged.
            if (info.presentationTimeUs >= videoStartTimeUs) { info.presentationTimeUs = info.presentationTimeUs - videoStartTimeUs; }
            else if (info.presentationTimeUs > 0) {
                Logger.log(Log.ERROR, TAG, "MTR.VideoCallback: info.time = " + info.presentationTimeUs + " (mVideoStartTimeUs=" + videoStartTimeUs + ")");
            }

            if (info.presentationTimeUs > lastVideoTimeUs) { lastVideoTimeUs = info.presentationTimeUs; }

            // A false result means the muxer refused the buffer, and handleError then tears down
            // the whole session.
            boolean sent = sendDataToMuxer(codec, index, info);
            if (sent) {
                final CodecState param = codecStates.get(codec);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // State 4 is stopped. The codec is stopped and reset here, and finishIfStopped
                    // closes the file only once all codecs are in this state.
                    param.state = 4;
                    codec.stop();
                    codec.reset();

                    Logger.log(Log.DEBUG, TAG, "MTR.VideoCallback: set MediaCodecState.STOP because BUFFER_FLAG_END_OF_STREAM");
                    finishIfStopped(MultiTrackRecorder.this);
                }
            } else {
                Logger.log(Log.ERROR, TAG, "MTR.VideoCallback: sendDataToMuxer() = " + sent);
                handleError();
            }
        }

        @Override
        public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
            Logger.log(Log.ERROR, TAG, "MTR.VideoCallback: onError(): " + e.toString());
            // Errors after recording ends are only logged.
            if (recording)
                handleError();
        }

        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
            if (!recording)
                return;

            // The video track is added as soon as its format arrives. Audio tracks wait for
            // startMuxerIfReady, which needs this track in state 2 first, so video is always the
            // first track added.
            final CodecState param = codecStates.get(codec);
            param.outputFormat = format;

            boolean success = true;
            try {
                param.trackIndex = muxer.addTrack(format);
                // Video owns no source channels. Entering state 2 is what startMuxerIfReady checks
                // before adding the audio tracks.
                param.channelIndices = null;
                param.state = 2;
                param.inputFed = false;
                Logger.log(Log.DEBUG, TAG, "MTR.VideoCallback: onOutputFormatChanged(): TrackIndex = " + param.trackIndex + " - format: " + format);
            } catch (IllegalStateException e) {
                Logger.log(Log.ERROR, TAG, "MTR.VideoCallback: mux.addTrack() - IllegalStateException: " + e.toString());
                success = false;
            } catch (IllegalArgumentException e) {
                Logger.log(Log.ERROR, TAG, "MTR.VideoCallback: mux.addTrack() - IllegalArgumentException: " + e.toString());
                success = false;
            }

            if (!success) {
                // State 5 is failed.
                param.state = 5;
                handleError();
            } else {
                startMuxerIfReady(MultiTrackRecorder.this);
            }
        }
    };

    public final MediaCodec.Callback audioCallback = new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
            if (!recording)
                return;

            // Free input indices are queued per codec even before the muxer starts.
            // queueAudioInput uses them oldest first.
            codecStates.get(codec).pendingInputBuffers.add(index);

            // No audio block exists before the muxer starts, so the index only waits in the queue.
            if (!muxerStarted)
                return;

            queueAudioInput(MultiTrackRecorder.this, codec);
        }

        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
            if (!recording)
                return;

            final CodecState param = codecStates.get(codec);

            String infoFlagsStr = "";
            if ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) { infoFlagsStr += " + KEY_FRAME"; }
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) { infoFlagsStr += " + CODEC_CONFIG"; }
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) { infoFlagsStr += " + END_OF_STREAM"; }

            // Held like the video buffers, then sent directly by startMuxerIfReady without any
            // time adjustment.
            if (!muxerStarted) {
                pendingOutputs.add(new PendingOutput(codec, index, info));
                Logger.log(Log.DEBUG, TAG, "MTR.AudioCallback(" + param.trackIndex + "): OutputBuffers.add(" + index + ") "
                        + "info: size = " + info.size + ", time = " + info.presentationTimeUs + infoFlagsStr);
                return;
            }

            boolean sent = sendDataToMuxer(codec, index, info);
            if (sent) {
                // This end-of-stream output follows the input that queueAudioInput queued with the
                // end-of-stream flag.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    param.state = 4;
                    codec.stop();
                    codec.reset();

                    Logger.log(Log.DEBUG, TAG, "MTR.AudioCallback(" + param.trackIndex + "): set MediaCodecState.STOP because BUFFER_FLAG_END_OF_STREAM");
                    finishIfStopped(MultiTrackRecorder.this);
                }
            } else {
                Logger.log(Log.ERROR, TAG, "MTR.AudioCallback: sendDataToMuxer() = " + sent);
                handleError();
            }
        }

        @Override
        public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
            final CodecState param = codecStates.get(codec);
            Logger.log(Log.ERROR, TAG, "MTR.AudioCallback(" + param.trackIndex + "): onError: " + e.toString());
            if (recording)
                handleError();
        }

        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
            if (!recording)
                return;

            // Only the format is stored here. startMuxerIfReady adds the audio track once the
            // video track exists and every codec has a format.
            final CodecState param = codecStates.get(codec);
            param.outputFormat = format;
            Logger.log(Log.DEBUG, TAG, "MTR.AudioCallback("+ param.trackIndex + "): onOutputFormatChanged(): Set param.format: " + param.outputFormat);

            startMuxerIfReady(MultiTrackRecorder.this);
        }
    };


    /**
     * Bookkeeping for each codec in codecStates. trackIndex stays -1 until the muxer track is
     * added.
     */
    public class CodecState {
        public int trackIndex = -1;
        /**
         * Rows of audioSampleData this audio codec encodes, in order, with one entry per encoded
         * channel.
         */
        public int channelIndices[] = null;
        /**
         * Samples per channel queued so far, which is the base for the next timestamp. For
         * example, 96,000 samples at 48 kHz give 2,000,000 µs.
         */
        public int sentSamples = 0;
        // 1 - initialized, 2 - started, 3 - end of stream requested, 4 - stopped, 5 - failed
        public volatile int state = 1;
        public MediaFormat outputFormat = null;
        public LinkedList<Integer> pendingInputBuffers = new LinkedList<>();
        /**
         * True once this codec has taken the current block. queueAudioInput clears it on every
         * audio codec together once all have taken the block.
         */
        public boolean inputFed = false;
    }

    /**
     * Keys are the video codec and every audio codec, and the video codec is picked out by
     * identity with videoCodec. Map iteration order fixes the audio track order and the channel
     * assignment.
     */
    public Map<MediaCodec, CodecState> codecStates;
    /**
     * Samples per channel in audioSampleData still owed to at least one audio codec. Zero means no
     * block is waiting, which lets emptyListener read the next one.
     */
    public volatile int pendingAudioSamples;

    /**
     * Does nothing unless the muxer has started and each codec is in state 4. Otherwise it stops
     * the sample source and cancels the pending force stop, so forceStopRunnable cannot also run.
     * Because callbacks share the handler thread, none of them can run between these steps.
     */
    public static void finishIfStopped(MultiTrackRecorder mtm) {
        if (!mtm.muxerStarted)
            return;

        for (CodecState param : mtm.codecStates.values()) {
            if (param.state != 4)
                return;
        }

        mtm.frameSource.stop();
        mtm.handler.removeCallbacks(mtm.forceStopRunnable);

        // Cleared before the muxer stops, so any later sendDataToMuxer call returns false.
        mtm.muxerStarted = false;
        try {
            mtm.muxer.stop();

            File outFile = new File(mtm.outputPath);
            long fileSize = outFile.length();
            Logger.log(Log.DEBUG, TAG, "MTR.checkCodecsAreStopped(): Recording is completed! (TotalBytes = "
                    + (mtm.audioByteCount + mtm.videoByteCount) + ")" + ", File len = " + fileSize);
            Logger.log(Log.DEBUG, TAG, "MTR.Recording statistics: Video - PacketsNum = "
                    + mtm.videoPacketCount + ", BytesAmount = " + mtm.videoByteCount);
            Logger.log(Log.DEBUG, TAG, "MTR.Recording statistics: Audio - PacketsNum = "
                    + mtm.audioPacketCount + ", BytesAmount = " + mtm.audioByteCount);

            mtm.muxer.release();
            mtm.recording = false;

            if (mtm.completionListener != null) {
                mtm.handler.post(mtm.new StopSuccessTask(mtm));
            }

            // A negative maxFileSize means sendDataToMuxer stopped on the size limit. Resetting it
            // to 0 keeps MaxFileSizeTask from being posted twice.
            if (mtm.maxFileSize < 0 && mtm.listener != null) {
                mtm.maxFileSize = 0;
                mtm.handler.post(mtm.new MaxFileSizeTask(mtm));
            }
        } catch (IllegalStateException e) {
            // A failed muxer stop leaves an unusable file, so the file is deleted and removed from
            // the session list, and the completion listener gets stopWithError.
            mtm.recording = false;
            Logger.log(Log.ERROR, TAG, "MTR.checkCodecsAreStopped(): mux.stop(): IllegalStateException = " + e.getMessage());
            mtm.muxer.release();
            mtm.removeBrokenSessionFile();

            if (mtm.completionListener != null) {
                mtm.handler.post(mtm.new StopTask(mtm));
            }

        }
    }

    /**
     * Called after each output-format change. It returns unless the video track is added (state 2)
     * and every codec has an output format. Audio tracks are then added in map order and given
     * channel ranges. For example, with channelCount 1, three audio codecs get channels 0, 1 and
     * 2.
     */
    public static void startMuxerIfReady(MultiTrackRecorder mtm) {

        if (mtm.codecStates.get(mtm.videoCodec).state != 2)
            return;

        for (CodecState param : mtm.codecStates.values()) {
            if (param.outputFormat == null)
                return;
        }

        int audioCodecNumber = 0;
        for (MediaCodec audioCodec : mtm.codecStates.keySet()) {
            if (audioCodec == mtm.videoCodec)
                continue;

            CodecState p = mtm.codecStates.get(audioCodec);
            try {
                int trackIndex = mtm.muxer.addTrack(p.outputFormat);

                int[] channelIndices = new int[mtm.channelCount];
                for (int i = 0; i < mtm.channelCount; ++i) {
                    channelIndices[i] = audioCodecNumber * mtm.channelCount + i;
                }

                audioCodecNumber++;
                p.trackIndex = trackIndex;
                p.channelIndices = channelIndices;
                p.state = 2;
                p.inputFed = false;
                Logger.log(Log.DEBUG, TAG, "MTR.checkCodecsStarted(): Add audio track: " + p.trackIndex + ", channels[0] = " + p.channelIndices[0]);
            } catch (IllegalStateException e) {
                Logger.log(Log.ERROR, TAG, "Audio: mux.addTrack() - IllegalStateException: " + e.toString());
                // A failed addTrack aborts the session before the muxer starts.
                mtm.handleError();
                return;
            } catch (IllegalArgumentException e) {
                Logger.log(Log.ERROR, TAG, "Audio: mux.addTrack() - IllegalArgumentException: " + e.toString());
                mtm.handleError();
                return;
            }
        }

        // The muxer needs all tracks added before start, and writing is allowed only after it.
        mtm.muxer.start();
        mtm.muxerStarted = true;
        Logger.log(Log.DEBUG, TAG, "MTR.muxIsStarted = " + mtm.muxerStarted);

        // Flushes buffers held back while the muxer was not running, oldest first; video buffers go
        // through the video callback so their times are made relative to the start, and audio
        // results are not checked.
        while (!mtm.pendingOutputs.isEmpty()) {
            PendingOutput out = mtm.pendingOutputs.pollFirst();
            if (out.codec == mtm.videoCodec) {
                mtm.videoCallback.onOutputBufferAvailable(out.codec, out.bufferIndex, out.bufferInfo);
            } else {
                mtm.sendDataToMuxer(out.codec, out.bufferIndex, out.bufferInfo);
            }
        }
    }

    /**
     * Hands the current block to one audio codec. It returns unless the codec is started (state
     * 2), a block is pending and this codec has not yet taken it. With no free input index the
     * copy is skipped, but the check of whether all codecs have taken the block still runs.
     */
    public static void queueAudioInput(MultiTrackRecorder mtm, MediaCodec codec) {
        final CodecState param = mtm.codecStates.get(codec);

        if (param.state != 2 || mtm.pendingAudioSamples == 0 || param.inputFed)
            return;

        if (!param.pendingInputBuffers.isEmpty()) {
            int channelCount = param.channelIndices.length;
            // The timestamp counts the samples sent before this block: 48,000 earlier samples at
            // 48 kHz give 1,000,000 µs.
            long timeUs = 1_000_000L * param.sentSamples / mtm.sampleRate;

            int inBufferIndex = param.pendingInputBuffers.pollFirst();
            ByteBuffer byteBuffer = codec.getInputBuffer(inBufferIndex);

            // Samples are 16-bit values in native byte order, written from the start of the
            // buffer.
            final ShortBuffer buffer = byteBuffer.order(ByteOrder.nativeOrder()).asShortBuffer();
            buffer.rewind();

            // One channel is copied as a run. For more channels, frames are interleaved: with two
            // channels the order is L0 R0 L1 R1 and so on.
            if (channelCount == 1) {
                buffer.put(mtm.audioSampleData[param.channelIndices[0]], 0, mtm.pendingAudioSamples);
            } else {
                for (int i = 0; i < mtm.pendingAudioSamples; i++) {
                    for (int j = 0; j < channelCount; j++) {
                        buffer.put(mtm.audioSampleData[param.channelIndices[j]][i]);
                    }
                }
            }

            param.inputFed = true;
            param.sentSamples += mtm.pendingAudioSamples;

            int endOfStreamFlag = 0;
            String eos = "";
            // Once the video codec has stopped, this block is this codec's last. It is queued with
            // the end-of-stream flag, the state becomes 3, and any spare input indices are
            // dropped.
            if (mtm.codecStates.get(mtm.videoCodec).state == 4) {
                param.state = 3;
                eos = " <-= FLAG_END_OF_STREAM";
                endOfStreamFlag = MediaCodec.BUFFER_FLAG_END_OF_STREAM;

                int numberOfItems = param.pendingInputBuffers.size();
                if (numberOfItems > 0) {
                    param.pendingInputBuffers.clear();
                    Logger.log(Log.DEBUG, TAG, "MTR.Audio(" + param.trackIndex + ") - " + numberOfItems + " items of param.bufferIndexIdPair was deleted");
                }
            }
            // The size in bytes is samples × channels × 2. For example, 1024 stereo samples are
            // 4096 bytes.
            codec.queueInputBuffer(inBufferIndex, 0, mtm.pendingAudioSamples * channelCount * 2, timeUs, endOfStreamFlag);
            Logger.log(Log.DEBUG, TAG, "MTR.Audio(" + param.trackIndex + "): queueInputBuffer(" + inBufferIndex + ")"
                    + ": size = " + mtm.pendingAudioSamples * channelCount * 2 + ", timeStamp = " + timeUs + eos);
        }

        // Only when every audio codec has taken the block is the block released and all flags
        // cleared, so no codec skips or repeats a block.
        boolean allInputsFed = true;
        for (MediaCodec otherCodec : mtm.codecStates.keySet()) {
            if (otherCodec == mtm.videoCodec)
                continue;

            if (!mtm.codecStates.get(otherCodec).inputFed) {
                allInputsFed = false;
                break;
            }
        }

        if (allInputsFed) {
            mtm.pendingAudioSamples = 0;
            for (MediaCodec otherCodec : mtm.codecStates.keySet()) {
                if (otherCodec == mtm.videoCodec)
                    continue;
                mtm.codecStates.get(otherCodec).inputFed = false;
            }
        }
    }


    /**
     * One row per source channel, 8192 samples wide, allocated when the first video frame sets the
     * origin.
     */
    public short[][] audioSampleData;

    /**
     * Ends the session after any codec or muxer failure. It stops the camera and source, releases
     * every codec, the muxer and the surface, and then posts onErrorListener with
     * MEDIA_RECORDER_ERROR_UNKNOWN on the handler.
     */
    public final void handleError() {
        Logger.log(Log.ERROR, TAG, "MTR.onError()");
        muxerStarted = recording = configured = false;

        camera.stopCaptureSession();
        frameSource.stop();

        for (MediaCodec codec : codecStates.keySet()) {
            codec.release();
        }

        muxer.release();
        inputSurface.release();

        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.log(Log.WARN, TAG, "MTR.onError(): listeners.onError(MEDIA_RECORDER_ERROR_UNKNOWN)...");
                    MultitrackTypes.ControllerHandle listener = MultiTrackRecorder.this.listener;
                    listener.onErrorListener(MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
                }
            });
        }
    }

    /**
     * stop posts this 3000 ms after signalling end of stream, and finishIfStopped cancels it. It
     * runs only if the codecs did not all reach state 4 in time. Each stop and release sits in its
     * own try, so one failure does not skip the rest.
     */
    public final Runnable forceStopRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.log(Log.ERROR, TAG, "MTR.mForceStopRunnable.run()...");
            // Removes any other queued copy so the teardown runs once.
            handler.removeCallbacks(forceStopRunnable);

            camera.stopCaptureSession();
            frameSource.stop();
            muxerStarted = false;
            recording = false;
            configured = false;
            inputSurface.release();

            for (MediaCodec codec : codecStates.keySet()) {
                if (codec != null) {
                    try {
                        codec.stop();
                    } catch (Exception e) {
                        Logger.log(Log.WARN, TAG, "MTR.mForceStopRunnable: codec.stop() Exception: " + e.getMessage());
                    }
                    try {
                        codec.release();
                    } catch (Exception e) {
                        Logger.log(Log.WARN, TAG, "MTR.mForceStopRunnable: codec.release() Exception: " + e.getMessage());
                    }
                }
            }

            try {
                muxer.stop();
            } catch (Exception e) {
                Logger.log(Log.WARN, TAG, "MTR.mForceStopRunnable: mux.stop() Exception: " + e.getMessage());
            }
            try {
                muxer.release();
            } catch (Exception e) {
                Logger.log(Log.WARN, TAG, "MTR.mForceStopRunnable: mux.release() Exception: " + e.getMessage());
            }

            // The partly written file is deleted before the completion listener is told of the
            // failure.
            removeBrokenSessionFile();

            final RunningState copy = completionListener;
            if (copy != null) {
                ((StopFailHandler) copy).onFail();
            }

            Logger.log(Log.ERROR, TAG, "MTR.mForceStopRunnable is completed");
        }
    };

    /**
     * Releases whatever exists, checking each for null, and drops codecStates. Afterwards start
     * throws RECORDER_ERROR until prepared and configured are true again.
     */
    public final void releaseResources() {
        Logger.log(Log.DEBUG, TAG, "MTR.releaseAction()...");

        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }

        if (codecStates != null) {
            for (MediaCodec codec : codecStates.keySet()) {
                if (codec != null) codec.release();
            }
            codecStates.clear();
            codecStates = null;
        }

        if (videoCodec != null) {
            videoCodec = null;
        }

        if (muxer != null) {
            try {
                muxer.release();
            } catch (Exception e) {
                Logger.log(Log.ERROR, TAG, "MTR.releaseAction() - Exception: " + e.toString());
            }
            muxer = null;
        }

        configured = prepared = false;

        Logger.log(Log.DEBUG, TAG, "MTR.release() is completed.");
    }

    @SuppressWarnings("unchecked")
    public final void removeBrokenSessionFile() {
        Logger.log(Log.DEBUG, TAG, "MTR.removeBrokenSessionFile()");
        final String currentRecordedFile = (String) recorderData.currentFile;
        final List<String> sfs = (List<String>) recorderData.sessionFiles;
        sfs.remove(currentRecordedFile);
        new File(currentRecordedFile).delete();
        Logger.log(Log.DEBUG, TAG, "MTR.removeBrokenSessionFile(): File(" + currentRecordedFile + ").delete()");

        final String current = sfs.isEmpty() ? null : sfs.get(sfs.size() - 1);
        recorderData.currentFile = current;
    }

    /**
     * Statistics reset by start and used only in log lines. Codec config data and empty buffers
     * are not counted.
     */
    public int videoPacketCount;
    public int videoByteCount;
    public int audioPacketCount;
    public int audioByteCount;

    /**
     * Returns false without releasing the buffer if the muxer is not started or the codec is in
     * state 1 or 4. Otherwise it always releases the buffer and returns true unless the muxer
     * threw. A negative end-of-stream time becomes 0, and config data gets size 0 because the
     * track format already carries it.
     */
    public final boolean sendDataToMuxer(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        if (!muxerStarted)
            return false;

        final CodecState param = codecStates.get(codec);
        if (param.state == 1)
            return false;
        if (param.state == 4)
            return false;

        String infoFlagsStr = "";
        if ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) { infoFlagsStr += " + KEY_FRAME"; }
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            infoFlagsStr += " + END_OF_STREAM";
            if (info.presentationTimeUs < 0) {
                info.presentationTimeUs = 0;
                Logger.log(Log.DEBUG, TAG, "MTR.sendDataToMuxer(" + param.trackIndex + "): Set info.presentationTimeUs to 0 because BUFFER_FLAG_END_OF_STREAM");
            }
        }
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            infoFlagsStr += " + CODEC_CONFIG";
            if (info.size != 0) {
                info.size = 0;
                Logger.log(Log.DEBUG, TAG, "MTR.sendDataToMuxer(" + param.trackIndex + "): Set info.size to 0 because BUFFER_FLAG_CODEC_CONFIG");
            }
        }

        final ByteBuffer data = codec.getOutputBuffer(index);

        boolean success = false;
        try {
            // Do not count codec config data
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                if (codec == videoCodec) {
                    videoPacketCount += 1;
                    videoByteCount += info.size;
                } else {
                    audioPacketCount += 1;
                    audioByteCount += info.size;
                }
            }

            // A buffer is dropped if a pause is requested and it is later than pauseBeginUs, or if
            // it lies strictly inside a recorded range, or if it is later than pauseEndUs.
            boolean isPauseActive = pauseRequested && info.presentationTimeUs > pauseBeginUs;
            for (Pair<Long, Long> timeRange : pauseRanges) {
                if (info.presentationTimeUs > timeRange.first && info.presentationTimeUs < timeRange.second) {
                    isPauseActive = true;
                    break;
                }
            }
            isPauseActive = isPauseActive || info.presentationTimeUs > pauseEndUs;
            if(!isPauseActive){
                // Otherwise it is shifted back by every range that began before it. With ranges
                // (2,000,000, 3,000,000) and (5,000,000, 5,500,000), time 6,000,000 becomes
                // 4,500,000, and 2,500,000 is dropped.
                long ranger = 0;
                for (Pair<Long, Long> timeRange : pauseRanges) {
                    if (info.presentationTimeUs > timeRange.first) {
                        ranger  +=(timeRange.second  - (timeRange.first));
                    }
                }

                info.presentationTimeUs  -=ranger;
                Logger.log(Log.DEBUG, TAG, "MTR.sendDataToMuxer(" + param.trackIndex + ").writeSampleData(" + index + ")... info: size = "
                        + info.size + ", time = " + info.presentationTimeUs + infoFlagsStr);


                muxer.writeSampleData(param.trackIndex, data, info);
            }
            // Dropped buffers also count as sent, so the callers still handle their end-of-stream
            // flag.
            success = true;
        } catch (IllegalStateException e) {
            Logger.log(Log.ERROR, TAG, "MTR.sendDataToMuxer(" + param.trackIndex + "): mux.writeSampleData() - IllegalStateException: " + e.toString());
        } catch (IllegalArgumentException e) {
            Logger.log(Log.ERROR, TAG, "MTR.sendDataToMuxer(" + param.trackIndex + "): mux.writeSampleData() - IllegalArgumentException: " + e.toString());
        }

        // Release the buffer
        if (param.trackIndex == 0) {
            codec.releaseOutputBuffer(index, 0L);
        } else {
            codec.releaseOutputBuffer(index, false);
        }

        currentSentBytes += info.size;
        // Stops at 95% of the limit: with a limit of 100,000,000, stop(null) is called once more
        // than 95,000,000 bytes are counted. The -1 both prevents a second stop here and tells
        // finishIfStopped to post MaxFileSizeTask.
        if (maxFileSize > 0 && currentSentBytes > maxFileSize * 95 / 100) {
            Logger.log(Log.WARN, TAG, "MTR.sendDataToMuxer() mCurrentSentBytes (" + currentSentBytes + ") > 95% of mMaxFileSize (" + maxFileSize + ")");
            maxFileSize = -1;
            stop(null);
        }

        return success;
    }

    @SuppressWarnings("unchecked")
    public synchronized void start(boolean clearSessions, String file, long maxFileSize) throws CaptureException {
        if (!prepared || !configured || recording)
            throw new CaptureException(ErrorCode.RECORDER_ERROR);

        if (camera == null || !camera.isInitialized) {
            Logger.log(Log.DEBUG, TAG, "MTR.start(): CaptureException!");
            throw new CaptureException(ErrorCode.CAMERA_NOT_INITIALIZED);
        }

        Logger.log(Log.DEBUG, TAG, "MTR.start()...");

        // Configure all the codecs, create the codec input surface
        for (MediaCodec codec : codecStates.keySet()) {
            if (codec == videoCodec) {
                codec.setCallback(videoCallback, handler);
                codec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            } else {
                codec.setCallback(audioCallback, handler);
                codec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            }
            Logger.log(Log.DEBUG, TAG, "MTR.start(): mc.configure(): " + codec);
        }

        if (inputSurface != null)
            inputSurface.release();
        inputSurface = videoCodec.createInputSurface();


        this.outputPath = file;
        this.maxFileSize = maxFileSize;

        // A stale listener from an earlier session must not receive this session's completion.
        completionListener = null;

        currentSentBytes = 0;
        videoStartTimeUs = 0;
        pauseBeginUs = Long.MIN_VALUE;
        pauseEndUs = Long.MAX_VALUE;
        pauseRanges.clear();
        lastVideoTimeUs = 0;

        audioPacketCount = videoPacketCount = 0;
        audioByteCount = videoByteCount = 0;

        // If this is false, the new file is added after the earlier session files.
        if (clearSessions) {
            ((List<String>) recorderData.sessionFiles).clear();
            Logger.log(Log.DEBUG, TAG, "MTR.start(): videoRecorderData.getSessionFiles().clear()");
        }

        pendingOutputs = new LinkedList<>();

        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int rotation = camera.calcOrientation();
            muxer.setOrientationHint(rotation);
            Logger.log(Log.DEBUG, TAG, "MTR.start(): mux.setOrientationHint(" + rotation + ")");

            recorderData.currentFile = outputPath;
            Logger.log(Log.DEBUG, TAG, "MTR.start(): videoRecorderData.setCurrentRecordedFile(" + outputPath + ")");

            ((List<String>) recorderData.sessionFiles).add(outputPath);
            Logger.log(Log.DEBUG, TAG, "MTR.start(): videoRecorderData.getSessionFiles().add(" + outputPath + ")");

            // Set before the codecs start, so their first callbacks are not ignored.
            recording = true;
            for (MediaCodec codec : codecStates.keySet()) {
                CodecState param = codecStates.get(codec);
                // Each codec starts in state 1, which makes sendDataToMuxer refuse its buffers
                // until its track is added.
                param.state = 1;
                param.sentSamples = 0;
                param.outputFormat = null;
                param.pendingInputBuffers.clear();

                codec.start();

                Logger.log(Log.DEBUG, TAG, "MTR.start(): mc.start(): " + codec);
            }

            // Frames reach the video codec only after the camera session draws into inputSurface.
            camera.startCaptureSession(inputSurface);

            Logger.log(Log.DEBUG, TAG, "MTR.start() is completed.");
        } catch(IOException e) {
            Logger.log(Log.ERROR, TAG, "MTR.start() - IOException: " + e.toString());
            // Only an IOException from creating the muxer is turned into START_RECORDING_FAILED.
            throw new CaptureException(ErrorCode.START_RECORDING_FAILED);
        }
    }

    /**
     * Does nothing when not recording. Only video receives end of stream here; each audio codec
     * gets its end-of-stream flag from queueAudioInput after video reaches state 4. completion is
     * null when the size limit triggers the stop.
     */
    public synchronized void stop(RunningState completion) {
        if (!recording)
            return;
        Logger.log(Log.DEBUG, TAG, "MTR.stop()...");

        completionListener = completion;

        codecStates.get(videoCodec).state = 3;
        videoCodec.signalEndOfInputStream();

        camera.stopCaptureSession();

        pauseRequested = false;

        Logger.log(Log.DEBUG, TAG, "MTR.stop(): mVideoCodec.signalEndOfInputStream()");

        handler.postDelayed(forceStopRunnable, 3000);
    }

    /**
     * Posted at most once per limit hit, and it checks the listener again when it runs.
     */
    private class MaxFileSizeTask implements Runnable {
        private final MultiTrackRecorder mtr;

        MaxFileSizeTask(MultiTrackRecorder mtr) {

            this.mtr = mtr;
        }

        @Override
        public void run() {
            Logger.log(Log.WARN, TAG, "MTR.finishIfStopped(): Run listeners.onMaxFileSize()...");
            MultitrackTypes.ControllerHandle listener = mtr.listener;
            if (listener != null) listener.onMaxFileSize();
        }
    }

    /**
     * Posted after the file is closed successfully. It calls onStop and then clears the listener.
     */
    private class StopSuccessTask implements Runnable {

        private final MultiTrackRecorder mtr;

        StopSuccessTask(MultiTrackRecorder mtr) {

            this.mtr = mtr;
        }

        @Override
        public void run() {
            Logger.log(Log.WARN, TAG, "MTR.finishIfStopped(): Run listeners.onStop(true)...");
            RunningState listener = mtr.completionListener;
            listener.onStop();
            mtr.completionListener = null;
            Logger.log(Log.WARN, TAG, "MTR.finishIfStopped(): listeners.onStop(true) is completed");
        }
    }

    /**
     * Posted when the muxer stop fails and the file has been deleted. It calls stopWithError and
     * then clears the listener.
     */
    private class StopTask implements Runnable {

        private final MultiTrackRecorder mtr;

        StopTask(MultiTrackRecorder mtr) {

            this.mtr = mtr;
        }

        @Override
        public void run() {
            Logger.log(Log.WARN, TAG, "MTR.finishIfStopped(): Run listeners.onStop(false)...");
            RunningState listener = mtr.completionListener;
           listener.stopWithError();
            mtr.completionListener = null;
            Logger.log(Log.WARN, TAG, "MTR.finishIfStopped(): listeners.onStop(false) is completed");
        }
    }
}
