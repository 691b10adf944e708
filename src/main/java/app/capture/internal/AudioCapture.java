/*
 * Wraps one Android AudioRecord in a process-wide singleton that captures 16-bit PCM and hands
 * each buffer to an AudioCallback. start() and stop() only change a four-value state under the
 * mState lock and post mStartRunnable or mStopRunnable to the MicStartStop thread, which creates,
 * starts, stops and releases the recorder. Results mostly come back as posts to mCallbackHandler,
 * which sets or clears mStarted and calls the listener. While recording, periodic position
 * notifications on mCallbackHandler read the buffer and forward it with a microsecond timestamp.
 * start() needs mInited set, and mCallbackHandler must be set before any start or stop.
 */
package app.capture.internal;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.melvofen.android.CaptureMode;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.utils.Logger;

@SuppressWarnings("deprecation")
public class AudioCapture {

    /**
     * Holds the mic state as an int; start(), stop() and both runnables read and change value
     * while synchronized on this object, so each transition and its matching post happen together.
     */
    public class RecordState {
        public int value = RecordState.MIC_STATE_STOPPED;
        private static final int MIC_STATE_STARTED = 4;
        private static final int MIC_STATE_STARTING = 2;
        private static final int MIC_STATE_STOPPING = 3;
        // 1 is also what AudioSourcesManager.init writes when it resets the mic.
        private static final int MIC_STATE_STOPPED = 1;
    }

    /**
     * Lazy holder: INSTANCE, and with it the MicStartStop thread, is created on first access to
     * this class, as JVM class initialization guarantees.
     */
    public static class InstanceHolder {
        public static final AudioCapture INSTANCE = new AudioCapture();
    }



    public AudioCallback listener;
    public HandlerThread mStartStopThread;
    public Handler mStartStopHandler;
    /**
     * Set true only on mCallbackHandler after a successful start and cleared in finishStop; stop()
     * uses it to choose between cancelling a pending start and stopping the recorder, and buffers
     * are dropped while it is false.
     */
    public volatile boolean mStarted = false;
    /**
     * start() does nothing unless this is true; release() clears it, and the stop runnable passes
     * its negation as finishStop's release flag.
     */
    public volatile boolean mInited = false;
    /**
     * Number of shorts read per notification; it also sets the minimum recorder buffer and the
     * notification period.
     */
    public int mBufferSize;
    public short[] mBuffer;
    /**
     * Only its length is used here, as the channel count: 1 selects mono, 2 stereo, and it divides
     * shorts into frames.
     */
    public int[] mChannelPositions;

    public AudioRecord mAudioRecord;


    /**
     * Microsecond timestamp of the last throughput log, paired with mEventSamplesCount, the shorts
     * read since then.
     */
    public long mLastTimestamp;
    public int mEventSamplesCount;

    public int mSampleRate = 48000;
    /**
     * Receives position notifications, listener callbacks and finishStop posts; it is dereferenced
     * without a null check.
     */
    public Handler mCallbackHandler;
    public RecordState mState;
    //we may need configuration for remote audio source
    public boolean mIsRemote = false;

    /**
     * The MicStartStop thread runs mStartRunnable and mStopRunnable one at a time, so recorder
     * setup and teardown never overlap each other.
     */
    private AudioCapture() {
        mStartStopThread = new HandlerThread("MicStartStop");
        mStartStopThread.start();
        mStartStopHandler = new Handler(mStartStopThread.getLooper());
        mState = new RecordState();
    }

    /**
     * Runs on MicStartStop: stops and releases the recorder, then moves STOPPING to STOPPED and
     * posts finishStop to mCallbackHandler.
     */
    public final Runnable mStopRunnable = new Runnable() {

        @Override
        public void run() {
            Logger.log(Log.DEBUG, "CAPTURE!", "CMic.mStopRunnable.run()...");

            synchronized (mState) {
                // If start() ran after this was posted, the state is no longer STOPPING and this
                // run ends, leaving the recorder for the start runnable to release.
                if (mState.value != RecordState.MIC_STATE_STOPPING) {
                    mStartStopHandler.removeCallbacks(mStopRunnable);
                    return;
                }
            }

            if (mAudioRecord != null) {
                try {
                    Logger.log(Log.DEBUG, "CAPTURE!",
                            "CMic.stopInThread(): mAudioRecord.getRecordingState()...");
                    // stop() is called only while recording; an initialized but idle recorder goes
                    // straight to release.
                    if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        Logger.log(Log.DEBUG, "CAPTURE!", "CMic.stopInThread(): mAudioRecord.stop()...");
                        //Stop
                        mAudioRecord.stop();
                        Logger.log(Log.DEBUG, "CAPTURE!", "CMic.stopInThread(): mAudioRecord is stopped");
                    }
                } catch (IllegalStateException e) {
                    Logger.log(Log.ERROR, "CAPTURE!",
                            "CMic.stopInThread(): mAudioRecord.stop(): IllegalStateException: "
                                    + e.getMessage());
                    e.printStackTrace();
                } finally {
                    // After stopping and regardless of result, release the mAudioRecord
                    releaseRecorder();
                }
            }
            synchronized (mState) {
                // Remove callback regardless of the state
                mStartStopHandler.removeCallbacks(mStopRunnable);
                // Put new callback only when necessary
                if (mState.value == RecordState.MIC_STATE_STOPPING) {
                    // The state is checked again because start() may have taken the lock while the
                    // recorder was being stopped; then no stop notification is sent.
                    mState.value = RecordState.MIC_STATE_STOPPED;
                    mCallbackHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Skipped when a new session's init has started the mic again since.
                            if (mState.value == RecordState.MIC_STATE_STOPPED) {
                                // The release flag is true only when release() has cleared
                                // mInited, so onReleased follows onStopEnd only for a final stop.
                                finishStop(!mInited);
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * Runs on MicStartStop: creates and starts a recorder, then publishes STARTED or, while still
     * STARTING after a failure, posts itself again.
     */
    public final Runnable mStartRunnable = new Runnable() {

        // Creates mAudioRecord for 16-bit PCM at mSampleRate and wires the position listener;
        // returns true only when the recorder reaches STATE_INITIALIZED.
        private boolean audioRecordInit(int channelConfig) {
            int minBufferSize = 0;
            boolean success = false;
            int maxAttempt = 1;
            // DEFAULT is used only when the global audio configuration is REMOTE and this instance
            // has mIsRemote set; otherwise CAMCORDER.
            int audioSource;

            //set up audioSource
            //check if is remote and remote configuration exist
            if (MelvofenCapture.getInstance().getAudioConfigManager().audioConfiguration
                    == CaptureMode.REMOTE && mIsRemote) {
                audioSource = MediaRecorder.AudioSource.DEFAULT;
            } else {
                audioSource = MediaRecorder.AudioSource.CAMCORDER;
            }

            // With maxAttempt 1 the loop makes one pass; an ERROR or ERROR_BAD_VALUE size leaves
            // success false and falls through to the failure log.
            for (int initStep = 0; initStep < maxAttempt; ++initStep) {
                Logger.log(Log.DEBUG, "CAPTURE!", "CMic.audioRecordInit("
                        + initStep + ").getMinBufferSize("
                        + mSampleRate + ", " + channelConfig + ", ENCODING_PCM_16BIT)...");
                minBufferSize = AudioRecord.getMinBufferSize(mSampleRate, channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT);
                if (minBufferSize == AudioRecord.ERROR) {
                    Logger.log(Log.ERROR, "CAPTURE!",
                            "CMic.audioRecordInit(" + initStep
                                    + "): getMinBufferSize returned ERROR");
                } else if (minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
                    Logger.log(Log.ERROR, "CAPTURE!",
                            "CMic.audioRecordInit(" + initStep
                                    + "): getMinBufferSize returned ERROR_BAD_VALUE");
                } else {
                    Logger.log(Log.DEBUG, "CAPTURE!",
                            "CMic.audioRecordInit(" + initStep
                                    + "): minBufferSize=" + minBufferSize
                                    + ", audioSource=" + audioSource
                    );

                    // mBufferSize counts shorts, so times 2 gives bytes and times 2 again doubles
                    // that: 2048 shorts give 8192 bytes, which replaces a smaller platform minimum
                    // such as 3840.
                    int newMinBufferSize = mBufferSize * 2 * 2;
                    if (minBufferSize < newMinBufferSize) {
                        Logger.log(Log.DEBUG, "CAPTURE!", "CMic.audioRecordInit(" + initStep
                                + "): new minBufferSize=" + newMinBufferSize);
                        minBufferSize = newMinBufferSize;
                    }

                    try {
                        // The requested buffer is four times that size, 32768 bytes in the
                        // example, holding eight reads of mBufferSize shorts.
                        mAudioRecord = new AudioRecord(
                                audioSource,
                                mSampleRate,
                                channelConfig,
                                AudioFormat.ENCODING_PCM_16BIT,
                                minBufferSize * 4
                        );

                        int state = mAudioRecord.getState();
                        if (state != AudioRecord.STATE_INITIALIZED) {
                            Logger.log(Log.ERROR, "CAPTURE!", "CMic.audioRecordInit("
                                    + initStep + "): getState() != STATE_INITIALIZED: " + state);
                        } else {
                            success = true;
                            break;
                        }
                        // Release the recorder that failed to initialize
                        releaseRecorder();
                    } catch (Exception e) {
                        Logger.log(Log.ERROR, "CAPTURE!", "CMic.audioRecordInit(" + initStep
                                + ") Exception: " + e.getMessage());
                        // A constructor exception ends the attempt at once and skips the failure
                        // log below.
                        return false;
                    }
                }
            }

            if (!success) {
                Logger.log(Log.ERROR, "CAPTURE!",
                        "CMic.audioRecordInit(" + maxAttempt + ") fail!");

            } else {
                // Notifications arrive on mCallbackHandler once per buffer's worth of frames: 2048
                // shorts in stereo give a 1024-frame period, about 21 ms at 48000 Hz.
                mAudioRecord.setRecordPositionUpdateListener(mPositionListener, mCallbackHandler);
                mAudioRecord.setPositionNotificationPeriod(mBufferSize / mChannelPositions.length);
                Logger.log(Log.DEBUG, "CAPTURE!",
                        "CMic.audioRecordInit() is completed: SampleRate="
                                + mAudioRecord.getSampleRate() + ", ChannelCount="
                                + mAudioRecord.getChannelCount() + ", ChannelConfiguration: "
                                + mAudioRecord.getChannelConfiguration()
                );
            }
            return success;
        }

        @Override
        public void run() {
            Logger.log(Log.DEBUG, "CAPTURE!", "CMic.mStartRunnable.run()...");

            synchronized (mState) {
                // stop() may have moved the state away from STARTING since this was posted; then
                // the run ends without touching the recorder.
                if (mState.value != RecordState.MIC_STATE_STARTING) {
                    mStartStopHandler.removeCallbacks(mStartRunnable);
                    return;
                }
            }
            // A recorder left by a stop that this start overrode is released before a new one.
            releaseRecorder();

            // One channel selects mono and two select stereo; any other count keeps
            // CHANNEL_OUT_DEFAULT.
            int channelOutConfig = AudioFormat.CHANNEL_OUT_DEFAULT;
            if (mChannelPositions.length == 1) {
                channelOutConfig = AudioFormat.CHANNEL_IN_MONO;
            } else if (mChannelPositions.length == 2) {
                channelOutConfig = AudioFormat.CHANNEL_IN_STEREO;
            }

            // When creation fails, success stays false and the retry path below runs.
            boolean success = audioRecordInit(channelOutConfig);
            if (success) {
                try {
                    Logger.log(Log.DEBUG, "CAPTURE!",
                            "CMic.startInThread(): mAudioRecord.startRecording()...");
                    mAudioRecord.startRecording();
                    if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        Logger.log(Log.DEBUG, "CAPTURE!",
                                "CMic.startInThread(): AudioRecord.RECORDSTATE_RECORDING");
                        success = true;
                    } else {
                        success = false;
                        Logger.log(Log.ERROR, "CAPTURE!",
                                "CMic.startInThread(): Error: RecordingState != RECORDSTATE_RECORDING");
                        // startRecording() succeeded, but subsequent state check failed
                        releaseRecorder();
                    }
                } catch (IllegalStateException e) {
                    Logger.log(Log.ERROR, "CAPTURE!",
                            "CMic.startInThread().mAudioRecord.startRecording(): IllegalStateException: "
                                    + e.getMessage());
                    success = false;
                    // startRecording threw exception
                    releaseRecorder();
                }
            }
            synchronized (mState) {
                // Remove callback regardless of the state
                mStartStopHandler.removeCallbacks(mStartRunnable);
                // Put new callback only when necessary
                if (mState.value == RecordState.MIC_STATE_STARTING) {
                    if (success) {
                        mState.value = RecordState.MIC_STATE_STARTED;
                        mCallbackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mStarted = true;
                                Logger.log(Log.DEBUG, "CAPTURE!",
                                        "CMic.mStartRunnable() is completed.");
                                if (listener != null) {
                                    listener.onStartChanged(true);
                                }
                            }
                        });
                    } else {
                        // The runnable reposts itself, so creation is retried on MicStartStop
                        // until it succeeds or stop() moves the state away from STARTING.
                        mStartStopHandler.post(mStartRunnable);
                    }
                } else {
                    // stop() cancelled this start while it ran; the recorder it may have created
                    // is released here, since that stop() path posts no stop runnable.
                    releaseRecorder();
                }
            }
        }

    };


    /**
     * Runs on mCallbackHandler, as registered in audioRecordInit; each periodic notification reads
     * one buffer and forwards it.
     */
    public AudioRecord.OnRecordPositionUpdateListener mPositionListener = new AudioRecord.OnRecordPositionUpdateListener() {
        @Override
        public void onMarkerReached(AudioRecord recorder) {
        }

        @Override
        public void onPeriodicNotification(AudioRecord recorder) {
            // The timestamp is taken in microseconds when the notification arrives, before the
            // read.
            long timestamp = System.nanoTime() / 1000;
            // Notifications before the start callback has set mStarted, or after finishStop, are
            // ignored.
            if (!mStarted) {
                return;
            }
            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return;
            }
            try {
                int readSamples = recorder.read(mBuffer, 0, mBufferSize);
                // Negative values are AudioRecord error codes and are only logged; zero means
                // nothing was read and is skipped.
                if (readSamples < 0) {
                    Logger.log(Log.ERROR, "CAPTURE!",
                            "CMic.onPeriodicNotification(): recorder.read() - Error! readSamples="
                                    + readSamples);
                } else if (readSamples > 0) {
                    if (listener != null) {
                        // The size passed is in frames: 2048 shorts read in stereo give 1024.
                        listener.onBuffer(mBuffer, mChannelPositions,
                                readSamples / mChannelPositions.length,
                                timestamp);
                    }
                    // Counts shorts, not frames; ten seconds in stereo at 48000 Hz is 48000 * 2 *
                    // 10 = 960000 before the elapsed time is logged and the count resets.
                    mEventSamplesCount += readSamples;
                    //Track audio time/lag every 10s of samples
                    if (mEventSamplesCount >= (mSampleRate * mChannelPositions.length * 10)) {
                        Logger.log(Log.DEBUG, "CAPTURE!",
                                "CMic#: " + mEventSamplesCount + " smpl." +
                                        "per " + (timestamp - mLastTimestamp) / 1000 + " ms"
                        );
                        mEventSamplesCount = 0;
                        mLastTimestamp = timestamp;
                    }
                }
            } catch (Exception e) {
                Logger.log(Log.ERROR, "CAPTURE!",
                        "CMic.onPeriodicNotification(): recorder.read() - Exception: "
                                + e.getMessage());
            }
        }
    };

    /**
     * Needs mInited; from STOPPED or STOPPING it marks STARTING and queues the start runnable, and
     * while STARTING or STARTED it does nothing.
     */
    public synchronized void start() {
        if (!mInited) {
            Logger.log(Log.WARN, "CAPTURE!", "CMic.start() CaptureMic is not inited!");
            return;
        }
        synchronized (mState) {
            if (mState.value != RecordState.MIC_STATE_STARTING
                    && mState.value != RecordState.MIC_STATE_STARTED) {
                mStartStopHandler.removeCallbacks(mStartRunnable);
                mState.value = RecordState.MIC_STATE_STARTING;
                mStartStopHandler.post(mStartRunnable);
                Logger.log(Log.DEBUG, "CAPTURE!",
                        "CMic.start(): mStartStopHandler.post(mStartRunnable)");
            }

        }
    }

    /**
     * Before the start callback has run, a pending start is cancelled and finishStop runs at once
     * on the caller's thread; otherwise the stop runnable is queued, or finishStop is posted when
     * no recorder exists.
     */
    public synchronized void stop(final boolean need_release) {
        if (!mStarted) {
            synchronized (mState) {
                // If the start runnable is already running, it sees STOPPED at its end and
                // releases what it created.
                if (mState.value == RecordState.MIC_STATE_STARTING) {
                    mStartStopHandler.removeCallbacks(mStartRunnable);
                    mState.value = RecordState.MIC_STATE_STOPPED;
                }
            }
            finishStop(need_release);
            return;
        }
        synchronized (mState) {
            if (mAudioRecord != null) {
                // Otherwise, stop recorder
                if (mState.value != RecordState.MIC_STATE_STOPPING) {
                    // Both pending runnables are removed first so only this stop stays queued.
                    mStartStopHandler.removeCallbacks(mStartRunnable);
                    mStartStopHandler.removeCallbacks(mStopRunnable);
                    mState.value = RecordState.MIC_STATE_STOPPING;
                    mStartStopHandler.post(mStopRunnable);
                    Logger.log(Log.DEBUG, "CAPTURE!",
                            "CMic.stop(): mStartStopHandler.post(mStopRunnable)");
                }
                // Stopping in progress, or already stopped
            } else {
                // mAudioRecord == null means we already stopped recorder, but didn't call stopEnd yet
                mCallbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishStop(need_release);
                    }
                });
                Logger.log(Log.DEBUG, "CAPTURE!", "CMic.stop()");
            }
        }
    }

    /**
     * Clears mInited first so start() refuses and the stop runnable reports onReleased; when not
     * started, onReleased is called directly.
     */
    public synchronized void release() {
        Logger.log(Log.DEBUG, "CAPTURE!", "CMic.release()...");
        mInited = false;
        if (mStarted) {
            stop(true);
        } else {
            if (listener != null) {
                listener.onReleased();
            }
            Logger.log(Log.DEBUG, "CAPTURE!", "CMic.release() is completed.");
        }
    }

    /**
     * Clears mStarted and reports onStopEnd, then onReleased when release is true; both calls are
     * skipped when no listener is set.
     */
    public final void finishStop(boolean release) {
        mStarted = false;
        if (listener != null) {
            listener.onStopEnd();
        }
        Logger.log(Log.DEBUG, "CAPTURE!", "CMic.stopEnd() is completed.");
        if (release) {
            if (listener != null) {
                listener.onReleased();
            }
            Logger.log(Log.DEBUG, "CAPTURE!", "CMic.release() is completed.");
        }

    }

    /**
     * Does nothing when no recorder exists, so both runnables can call it more than once;
     * afterwards mAudioRecord is null.
     */
    public final void releaseRecorder() {
        if (mAudioRecord == null) {
            return;
        }
        Logger.log(Log.DEBUG, "CAPTURE!", "CMic.audioRecordRelease()");
        mAudioRecord.release();
        mAudioRecord = null;
    }

}
