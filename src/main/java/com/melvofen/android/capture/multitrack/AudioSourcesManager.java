/*
 * Gathers audio from a one-channel microphone capture and an eight-channel USB capture into nine
 * per-channel sample buffers held by one shared instance: indices 0–7 hold the USB channels and
 * index 8 holds the microphone. init configures both captures on a background handler thread and
 * starts the microphone. The first microphone buffer may start the USB driver, and the USB
 * stream-state callback then enables that source. Incoming buffers are appended through
 * addAudioData, which posts a NotificationUpdater once every USB-range channel reaches the
 * threshold set by queueSamples, and the consumer drains the frames with readSamples. A
 * self-reposting meter task and device-event reactions share the same buffers under the
 * audioBuffers lock.
 */
package com.melvofen.android.capture.multitrack;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.SparseArray;

import com.melvofen.android.CaptureMode;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.swivlconnect.device.MelvofenDevice;
import com.melvofen.android.utils.Logger;

import app.capture.internal.AudioCallback;
import app.capture.internal.AudioCapture;
import app.capture.internal.AudioMeterStopTask;
import app.capture.internal.LogAppender;
import app.capture.internal.LogConcat;
import app.device.monitor.DeviceEventHandler;
import device.events.DeviceEvent;
import device.events.DeviceEventListener;
import app.events2.IntListener;
import app.events2.StateListener;
import device.protocol.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The constructor is private, so InstanceHolder.INSTANCE is the one instance this class creates;
 * init and release can be called on it repeatedly.
 */
public class AudioSourcesManager implements MultitrackRecorder {

    /**
     * Events the melvofenEventListener is registered for in init and unregistered from in release;
     * the listener's switch handles exactly these three.
     */
    public static final DeviceEvent[] DEVICE_EVENTS = {
        DeviceEvent.BASE_CONNECT,
        DeviceEvent.MARKER_CONNECT,
        DeviceEvent.BASE_AUDIO_CHANNELS_MAPPING_UPDATED
    };

    /**
     * Holder idiom: the JVM creates INSTANCE only when this nested class is first initialized,
     * which gives lazy, thread-safe creation without explicit locking.
     */
    public static class InstanceHolder {
        public static final AudioSourcesManager INSTANCE = new AudioSourcesManager();
    }

    /**
     * Lifecycle of each source: STARTED means a start was requested but no data or stream
     * confirmation has arrived yet, and ENABLE means data is flowing; isRecording and
     * checkRecordAbility are derived from these two fields.
     */
    public enum SourceState {
        DISABLE,
        STARTED,
        ENABLE
    }

    /**
     * Per-channel FIFO: samples[0..length) are the valid frames, oldest first, and length never
     * exceeds the capacity passed to the constructor. peak is the largest absolute sample since
     * the last meter tick, and level is the smoothed meter value.
     */
    public class ChannelBuffer {
        public short[] samples;
        public int length;
        public double level;
        public int peak;

        public ChannelBuffer(int size) {
            length = 0;
            samples = new short[size];
            level = 0;
            peak = 0;
        }
    }

    /**
     * Serves as the lock for all buffer contents. notifyThreshold and dataListener are set by
     * queueSamples and the listener is cleared by stop, so notifications flow only between those
     * two calls.
     */
    public class AudioBuffers {
        public ChannelBuffer[] channelBuffers;
        public int notifyThreshold;
        public TrackToken dataListener;

        public AudioBuffers(int channelsNum, int bufSize) {
            notifyThreshold = 0;
            dataListener = null;
            channelBuffers = new ChannelBuffer[channelsNum];
            for (int i = 0; i < channelBuffers.length; i++) {
                channelBuffers[i] = new ChannelBuffer(bufSize);
            }
        }
    }

    /**
     * init accepts only 48000, so every frame-count calculation below (20 ms periods, 50 ms
     * trimming, microsecond conversion) assumes this rate.
     */
    public int sampleRate = 48000;

    /**
     * mainHandler runs the signal meter. workHandler serializes init, device-event reactions and
     * both capture callbacks, because init hands it to both captures. callbackHandler receives the
     * data notifications.
     */
    public final Handler mainHandler;
    public Handler callbackHandler;
    public HandlerThread workThread;
    public Handler workHandler;
    /**
     * Set to true only at the end of the init task on the work thread and cleared by release; the
     * public data methods return early while it is false.
     */
    public volatile boolean initialized = false;
    /**
     * The last record-ability value reported through audioMapListener.onEnabledChanged;
     * checkRecordAbility compares against it so that only changes are reported.
     */
    public volatile boolean recordReady;
    public AudioBuffers audioBuffers;

    public int[] channels;

    public SourceState micSourceState = SourceState.DISABLE;
    public final AudioCapture micCapture;
    public SourceState usbSourceState = SourceState.DISABLE;
    public final UsbAudioCapture usbCapture;

    /**
     * When true and the microphone is enabled, addAudioData replaces the newest frames of USB
     * channel 0 with buffered microphone frames from channel 8.
     */
    public boolean overwriteByMic = false;
    public StateListener audioMapListener;
    public IntListener signalMeterListener;

    /**
     * Maps a USB audio channel index to its paired Marker. It is null before the first refresh and
     * after a base disconnect or release; the meter reads it under the manager lock.
     */
    public SparseArray<Marker> markerAudioMap = null;

    public final DeviceEventListener melvofenEventListener = new DeviceEventListener() {
                @Override
                public void onEvent(MelvofenDevice device, DeviceEvent event, final Object value, Object param) {
                    switch (event) {
                        case MARKER_CONNECT:
                            // For this event the connection flag is read from param, whereas
                            // BASE_CONNECT reads it from value.
                            final boolean isMarkerConnected = (Boolean) param;
                            final boolean isAutoStartMultitrackEnabled = AppConfig.Holder.INSTANCE.autoStartEnabled;
                            LogConcat.logConcatenated("ASM.onNewMelvofenEvent(): isMarkerConnected: ", isMarkerConnected, Log.DEBUG, "ACME!");
                            // Only with both sources enabled and auto-start on: a connected marker
                            // ends the overwrite, and a disconnect with no active markers left
                            // lets the microphone stand in for channel 0.
                            if ((usbSourceState == SourceState.ENABLE) && (micSourceState == SourceState.ENABLE) && isAutoStartMultitrackEnabled) {
                                if (isMarkerConnected) {
                                    setOverwriteByMic(false);
                                } else {
                                    final ArrayList<?> remoteMarkers = (ArrayList<?>) DeviceEventHandler.INSTANCE.getActiveMarkers();
                                    if (remoteMarkers.isEmpty()) {
                                        setOverwriteByMic(true);
                                    }
                                }
                            }

                            // The map is refreshed only on connect; after a marker disconnect it
                            // is left unchanged.
                            if (isMarkerConnected) {
                                markerAudioMap = DeviceEventHandler.INSTANCE.getPairedMarkers(isRemoteDevice());
                            }
                            break;
                        case BASE_AUDIO_CHANNELS_MAPPING_UPDATED: {
                            Logger.log(Log.DEBUG, "ACME!", "ASM.onNewMelvofenEvent(): BASE_AUDIO_CHANNELS_MAPPING_UPDATED");
                            markerAudioMap = DeviceEventHandler.INSTANCE.getPairedMarkers(isRemoteDevice());
                            break;
                        }
                        case BASE_CONNECT:
                            final boolean isConnected = (Boolean) value;
                            LogConcat.logConcatenated("ASM.onNewMelvofenEvent(): BASE_CONNECT: ", isConnected, Log.DEBUG, "ACME!");
                            if (isConnected) {
                                // Posting to the work thread orders the driver start/stop after
                                // any pending init or capture callback, since all of them run on
                                // the same looper.
                                workHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // USB starts here only once the microphone is ENABLE;
                                        // otherwise the first microphone buffer in
                                        // micDataCallbacks starts it instead.
                                        if (micSourceState == SourceState.ENABLE) {
                                            // A driver that is not initialized counts as 0 (not
                                            // connected); only a positive checkConnection result
                                            // starts the stream.
                                            if ((usbCapture.driver.initialized ? usbCapture.driver.checkConnection(false) : 0) > 0) {
                                                Logger.log(Log.DEBUG, "ACME!", "ASM.onNewMelvofenEvent(): mCaptureUsbAudio.start()...");
                                                // The state stays STARTED until
                                                // usbDataCallbacks.onStateChanged(true) moves it to
                                                // ENABLE, and isRecording returns false during that
                                                // gap.
                                                usbSourceState = SourceState.STARTED;
                                                synchronized (usbCapture) {
                                                    usbCapture.driver.start2();
                                                }
                                            }
                                            checkRecordAbility();
                                        }
                                    }
                                });
                            } else {
                                workHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (usbCapture) {
                                            usbCapture.driver.stop();
                                        }
                                        if (usbSourceState != SourceState.DISABLE) {
                                            usbSourceState = SourceState.DISABLE;
                                            Logger.log(Log.DEBUG, "ACME!", "ASM.onNewMelvofenEvent(): mUsbSourceState = " + usbSourceState);
                                        }
                                        // Reset signal levels of the USB channels only
                                        for (int i = 0; i < 8; i++) {
                                            final ChannelBuffer channel = audioBuffers.channelBuffers[i];
                                            channel.peak = 0;
                                            channel.level = 0;
                                        }
                                        setOverwriteByMic(false);
                                        // Cleared under the same monitor the meter task holds
                                        // while it iterates the map, so the task never sees it
                                        // change mid-loop.
                                        synchronized (AudioSourcesManager.this) {
                                            markerAudioMap = null;
                                        }
                                        checkRecordAbility();
                                    }
                                });
                            }
                            break;
                    }
                }
            };
    
    /**
     * Reposts itself every 200 ms on mainHandler. setCallback starts it, and removeCallbacks there
     * prevents two chains from running at once. The results go to signalMeterListener and
     * audioMapListener.
     */
    public final Runnable signalMeterRunnable = new Runnable() {
                @Override
                public void run() {
                    // Signal level per marker; the key null holds the level of the main (microphone) channel
                    final HashMap<Marker, Integer> signals = new HashMap<>();
                    
                    synchronized (AudioSourcesManager.this) {
                        // In local mode with no paired markers nothing is computed, so signals
                        // stays empty and the listener receives 0.
                        if ((isRemoteDevice() ||
                             (markerAudioMap != null && markerAudioMap.size() != 0)
                        )) {
                            synchronized (audioBuffers) {
                                for (int i = 0; i <= 8; i++) {
                                    final ChannelBuffer buf = audioBuffers.channelBuffers[i];
                                    // The peak is normalized to 0..1 and reset so that each tick
                                    // measures only the samples received since the previous one.
                                    double level = (double) buf.peak / Short.MAX_VALUE;
                                    buf.peak = 0;
                                    final double base = isRemoteDevice() ? 1.5 : 6;
                                    // Logarithmic scale: a peak of 3277 gives 0.1, and ln 0.1 =
                                    // -2.303; divided by 6 plus 1 this is 0.616 locally, while
                                    // remotely -2.303/1.5 + 1 < 0 is clamped to 0.
                                    level = (level > 0) ? (Math.log(level) / base + 1) : 0;
                                    if (level < 0) { level = 0; }
                                    // Apply the filtering
                                    level = level * 0.75 + buf.level * 0.25;
                                    buf.level = level;
                                    int signalLevel = (int)(level * 100);
                                    
                                    // Local mode maps USB channels to markers, and the first
                                    // channel paired with a marker wins. In remote mode channels
                                    // 0–7 match neither branch, so only the microphone level under
                                    // the null key is reported.
                                    if (i < 8 && !isRemoteDevice()) {
                                        if (markerAudioMap.indexOfKey(i) >= 0){
                                            final Marker marker = markerAudioMap.get(i);
                                            if (marker != null && !signals.containsKey(marker)) {
                                                signals.put(marker, signalLevel);
                                            }
                                        }
                                    } else if (i >= 8 && !signals.containsKey(null)) {
                                        signals.put(null, signalLevel);
                                    }
                                }
                            }

                        }
                    }
                    
                    if (signalMeterListener != null) {
                        int signalLevel = 0;
                        final Marker marker = DeviceEventHandler.currentDevice.getPrimaryMarker();
                        
                        
                        // The primary marker's level is preferred; otherwise the microphone level
                        // is used, and 0 is reported when neither is present.
                        if (signals.containsKey(marker )) {
                            signalLevel = signals.get(marker);
                        } else if (signals.containsKey(null)) {
                            signalLevel = signals.get(null);
                        }
                        signalMeterListener.onValue(signalLevel);
                    }
                    if (audioMapListener != null){
                        audioMapListener.onStatesChanged(signals);
                    }
                    final int SIGNAL_FREQ = 200; // msec
                    mainHandler.postDelayed(this, SIGNAL_FREQ);
                }
            };

    /**
     * Invoked on workHandler, which init assigns as the microphone's callback handler.
     */
    public AudioCallback micDataCallbacks = new AudioCallback(){
                @Override
                public void onBuffer(short[] samples, int[] channels, int framesNum, long audiotime) {

                    // The first buffer after a start confirms the microphone. If USB is still
                    // disabled and connected, it is started here, mirroring the BASE_CONNECT path.
                    if (micSourceState == SourceState.STARTED) {
                        micSourceState = SourceState.ENABLE;
                        Logger.log(Log.DEBUG, "ACME!", "ASM.mMicDataCallbacks.onNewDataAvailable(): mMicSourceState = true");
                        if (usbSourceState == SourceState.DISABLE) {
                            if ((!usbCapture.driver.initialized ? 0 : usbCapture.driver.checkConnection(false)) > 0) {
                                Logger.log(Log.DEBUG, "ACME!", "ASM.mMicDataCallbacks.onNewDataAvailable(): mCaptureUsbAudio.start()...");
                                usbSourceState = SourceState.STARTED;
                                synchronized (usbCapture) {
                                    usbCapture.driver.start2();
                                }
                            }
                        }
                        checkRecordAbility();
                    }

                    // Only mono input is accepted; init configures the microphone with a single
                    // channel position.
                    if (channels.length != 1) {
                        Logger.log(Log.ERROR, "ACME!", "ASM.mMicDataCallbacks.onNewDataAvailable(): Error: channels.length != 1");
                        return;
                    }
                    
                    final int[] micCaptureChannels = micCapture.mInited ? micCapture.mChannelPositions : null;
                    if (micCaptureChannels.length != 1) {
                        Logger.log(Log.ERROR, "ACME!", "ASM.addNewMicDataPkg. mCaptureMic.getChannels().lenght != 1");
                        return;
                    }

                    // The peak is recorded at index 8 in both branches below, so the meter tracks
                    // the microphone even while its frames go to channel 0.
                    if (samples != null) {
                        // preCalc microphone data signal level in 'mainChannelIndex'
                        int max = 0;
                        for (short a : samples) { max = Math.max(max, Math.abs(a));}
                        max = Math.min(max, Short.MAX_VALUE);

                        synchronized (audioBuffers) {
                            final int mainChannelIndex = 8;
                            final ChannelBuffer mainChannel = audioBuffers.channelBuffers[mainChannelIndex];
                            if (max > mainChannel.peak) {
                                mainChannel.peak = max;
                            }
                        }
                    }

                    // The microphone's channel position is 0, so without USB its frames land in
                    // channel 0, and addAudioData zero-fills the other seven channels by the same
                    // frame count.
                    if (usbSourceState != SourceState.ENABLE) { // write microphone data to 'mainChannelIndex'
                        addAudioData(samples, micCaptureChannels, framesNum, false);
                    } else { // append microphone data to 'mainChannelIndex'

                        // Clip 'framesNum' to the buffer capacity
                        int indexShift = 0;
                        // indexShift skips the oldest input samples so the newest frames are kept
                        // when the packet exceeds the capacity.
                        if (framesNum > 1515098) {
                            Logger.log(Log.ERROR, "ACME!", "ASM.addNewMicDataPkg. Error (too large value): framesNum=" + framesNum);
                            indexShift =  framesNum - 1515098;
                            framesNum = 1515098;
                        }

                        synchronized (audioBuffers) {
                            final int mainChannelIndex = 8;
                            final ChannelBuffer mainChannel = audioBuffers.channelBuffers[mainChannelIndex];

                            // Oldest frames are dropped to make room: length 1515000 plus 960
                            // incoming gives 862 over the capacity, so 862 frames are discarded
                            // and the remainder shifted to index 0.
                            int discardedDataNum = mainChannel.length + framesNum - 1515098;
                            if (discardedDataNum > 0) {
                                mainChannel.length -= discardedDataNum;
                                if (mainChannel.length > 0) {
                                    System.arraycopy(mainChannel.samples, discardedDataNum, mainChannel.samples, 0, mainChannel.length);
                                } else {
                                    mainChannel.length = 0;
                                }
                            }
                            // A null sample array appends silence, keeping channel 8 aligned in
                            // time with the USB channels.
                            if(samples != null){
                                System.arraycopy(samples, indexShift, mainChannel.samples, mainChannel.length, framesNum);
                            } else {
                                Arrays.fill(mainChannel.samples, mainChannel.length, mainChannel.length + framesNum, (short)0);
                            }
                            mainChannel.length += framesNum;
                        }
                    }
                }
    
                @Override
                public void onStartChanged(boolean started) {
                    Logger.log(Log.DEBUG, "ACME!", "ASM.mMicDataCallbacks.onStarted(" + started + ").");
                }
    
                // Resets the microphone state and meter, then re-evaluates record ability, which
                // turns false because the microphone is no longer ENABLE.
                @Override
                public void onStopEnd() {
                    Logger.log(Log.DEBUG, "ACME!", "ASM.mMicDataCallbacks.onStopped().");
                    if (micSourceState != SourceState.DISABLE) {
                        micSourceState = SourceState.DISABLE;
                        final int mainChannelIndex = 8;
                        final ChannelBuffer mainChannel = audioBuffers.channelBuffers[mainChannelIndex];
                        mainChannel.peak = 0;
                        mainChannel.level = 0;
                        Logger.log(Log.DEBUG, "ACME!", "ASM.mMicDataCallbacks.onStopped(): mMicSourceState = false");
                        checkRecordAbility();
                    }
                }

                @Override
                public void onReleased() { }

                @Override
                public void onStateChanged(boolean active) {
                    Logger.log(Log.DEBUG, "ACME!", "ASM.mMicDataCallbacks.onStreamStateChanged()");
                }
            };

    /**
     * Also invoked on workHandler, which init assigns as the USB capture's handler.
     */
    public AudioCallback usbDataCallbacks = new AudioCallback(){
                @Override
                public void onBuffer(short[] samples, int[] channels, int framesNum, long playedTime) {
                    // Data is accepted only in ENABLE; buffers arriving while the state is STARTED
                    // or DISABLE are logged and dropped.
                    if (usbSourceState == SourceState.ENABLE) {
                        addAudioData(samples, channels, framesNum, true);
                    } else {
                        Logger.log(Log.ERROR, "ACME!", "ASM.mUsbDataCallbacks.onNewDataAvailable(): mUsbSourceState != true");
                    }
                }

                @Override
                public void onStartChanged(boolean started) {

                }

                @Override
                public void onStopEnd() {

                }
    
                @Override
                public void onStateChanged(boolean hasStarted) {
                    LogConcat.logConcatenated("ASM.mUsbDataCallbacks.newStreamStateNotification(): ", hasStarted, Log.DEBUG, "ACME!");
                    if (hasStarted) {
                        if (usbSourceState != SourceState.ENABLE) {
                            usbSourceState = SourceState.ENABLE;
                            Logger.log(Log.DEBUG, "ACME!", "ASM.mUsbDataCallbacks.onStreamStateChanged(" + hasStarted + "): mUsbSourceState = "+usbSourceState);
                            checkRecordAbility();
                        }
                    } else {
                        if (usbSourceState != SourceState.DISABLE) {
                            usbSourceState = SourceState.DISABLE;
                            setOverwriteByMic(false);
                            Logger.log(Log.DEBUG, "ACME!", "ASM.mUsbDataCallbacks.onStreamStateChanged(" + hasStarted + "): mUsbSourceState = "+usbSourceState);
                            checkRecordAbility();
                        }
                    }
                }

                @Override
                public void onReleased() {

                }
            };

    /**
     * Allocates nine buffers whose capacity, 1515098 frames, is the same limit every clipping
     * check in this class uses.
     */
    private AudioSourcesManager() {
        mainHandler = MelvofenCapture.mainHandler;
        audioBuffers = new AudioBuffers(9, 1515098);
        micCapture = AudioCapture.InstanceHolder.INSTANCE;
        usbCapture = UsbAudioCapture.Holder.INSTANCE;

        workThread = new HandlerThread("AudioSourcesManager", -19);
        workThread.start();
        workHandler = new Handler(workThread.getLooper());

        channels = new int[8];
        for (int i = 0; i < channels.length; i++) {
            channels[i] = i;
        }
    }

    /**
     * Runs on the work thread and is ignored before init completes. A null listener leaves the
     * meter stopped, because pending runs are removed before the listener is checked.
     */
    @Override
    public void setCallback(final IntListener listener) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (! initialized) {
                    return;
                }
                Logger.log(Log.DEBUG, "ACME!", "ASM.startAudioSignalMeter()...");
                mainHandler.removeCallbacks(signalMeterRunnable);
                resetSignalLevels();
                signalMeterListener = listener;
                if(signalMeterListener != null) {
                    mainHandler.post(signalMeterRunnable);
                    Logger.log(Log.DEBUG, "ACME!", "ASM.startAudioSignalMeter() is completed.");
                }
            }
        });
    }

    @Override
    public void init(final int sampleRate, Handler  handler, final StateListener listener, final boolean remote) {
        if (sampleRate != 48000) {
            Logger.log(Log.DEBUG, "ACME!", "ASM.init(): Wrong sampleRate: " + sampleRate + " != " + 48000);
            return;
        }
        Logger.log(Log.DEBUG, "ACME!", "ASM.init(): sampleRate=" + sampleRate);

        // release posts its stop tasks to workHandler before the init task below is posted, and
        // the looper's FIFO order runs them first.
        if (initialized) {
            release();
        }


        this.callbackHandler = handler;
        this.sampleRate = sampleRate;
        audioMapListener = listener;
        resetSignalLevels();
        signalMeterListener = null;
        micSourceState = SourceState.DISABLE;
        usbSourceState = SourceState.DISABLE;
        setOverwriteByMic(false);
        // Set to true so that the first checkRecordAbility, while the microphone is only STARTED,
        // reports false to the new listener.
        recordReady = true;

        DeviceEventHandler.INSTANCE.addListener(melvofenEventListener, DEVICE_EVENTS);

        workHandler.post(new Runnable() {
            @Override
            public void run() {
                final int rate = AudioSourcesManager.this.sampleRate;
                synchronized (micCapture) {
                    micCapture.mIsRemote = remote;
                    // The microphone is configured only once; a later init changes only mIsRemote
                    // and logs an error for the rest.
                    if (!micCapture.mInited) {
                        Logger.log(Log.DEBUG, "ACME!", "CMic.init()...  sampleRate=" + rate);
                        micCapture.mChannelPositions = new int[1];
                        for (int i = 0; i < micCapture.mChannelPositions.length; i++) {
                            micCapture.mChannelPositions[i] = i;
                        }
                        micCapture.mSampleRate = rate;
                        micCapture.mCallbackHandler = workHandler;
                        micCapture.listener = micDataCallbacks;
                        // 20 ms of samples for all channels
                        int bufferSize = rate * 20 * micCapture.mChannelPositions.length / 1000;
                        micCapture.mBufferSize = bufferSize;
                        if (micCapture.mBuffer == null || micCapture.mBuffer.length != bufferSize) {
                            micCapture.mBuffer = new short[bufferSize];
                        }
                        Logger.log(Log.DEBUG, "ACME!", "CMic.init() is completed.");
                        micCapture.mInited = true;
                        // A pending stop is cancelled under the state lock so that it cannot undo
                        // the start issued at the end of this task.
                        synchronized (micCapture.mState) {
                            micCapture.mStartStopHandler.removeCallbacks(micCapture.mStopRunnable);
                            micCapture.mState.value = 1;
                        }
                    } else {
                        Logger.log(Log.ERROR, "ACME!", "CMic.init(): Is already inited!");
                    }
                }

                synchronized (usbCapture) {
                    // The USB driver is always released and reinitialized, unlike the microphone.
                    if (usbCapture.driver.initialized) {
                        usbCapture.driver.release();
                    }
                    if (rate != 48000) {
                        Logger.log(Log.DEBUG, "ACME!", "CUsb.init(): Wrong sampleRate: " + rate);
                    } else {
                        Logger.log(Log.DEBUG, "ACME!", "CUsb.init(): sampleRate=" + rate);
                        usbCapture.sampleRate = rate;
                        usbCapture.handler = workHandler;
                        // 20 ms of samples for 8 channels
                        usbCapture.outputBuffer = new short[rate * 20 * 8 / 1000];
                        usbCapture.bufferInfo = new MediaCodec.BufferInfo();
                        usbCapture.listener = usbDataCallbacks;
                        usbCapture.streamActive = false;
                        // 20 and 960 are the period in milliseconds and the frames per period for
                        // this rate.
                        usbCapture.driver.init(usbCapture.streamListener, 20, usbCapture.sampleRate * 20 / 1000);
                        Logger.log(Log.DEBUG, "ACME!", "CUsb.init() is completed");
                    }
                }

                // initialized becomes true only here, so getChannels, queueSamples and readSamples
                // return early until this task has run.
                initialized = true;
                Logger.log(Log.DEBUG, "ACME!", "ASM.init() is completed.");

                // The microphone stays STARTED until its first buffer promotes it in
                // micDataCallbacks.onBuffer.
                micSourceState = SourceState.STARTED;
                micCapture.start();
                checkRecordAbility();
            }
        });
    }

    @Override
    public int[] getChannels() {
        if (! initialized) {
            return null;
        }
        if (usbSourceState == SourceState.ENABLE) {
            int[] channels = null;
            if (usbCapture.driver.initialized) {
                channels = usbCapture.channelMap;
            }
            SparseArray<Marker> markerAudioMap = DeviceEventHandler.INSTANCE.getPairedMarkers(true);
            int numPaired = markerAudioMap.size();
            if (numPaired > 0) {
                channels = new int[numPaired];
                Logger.log(Log.DEBUG, "ACME!", "ASM.getChannels(): markerAudioMap.size() = " + numPaired);
                for (int i = 0; i < numPaired; i++) {
                    channels[i] = markerAudioMap.keyAt(i);
                    final Marker marker = markerAudioMap.get(channels[i]);
                    int markerIndex = -1;
                    if (marker != null)
                        markerIndex = marker.index;
                    Logger.log(Log.DEBUG, "ACME!", "ASM.getChannels(): Audio channel = " + channels[i] + ", markerIndex = " + markerIndex);
                }
            }
            return channels;
        }
        if (micSourceState == SourceState.ENABLE) {
            if (micCapture.mInited) {
                return micCapture.mChannelPositions;
            }
        }
        return null;
    }

    @Override
    public void stop() {
        Logger.log(Log.DEBUG, "ACME!", "ASM.stopDataProcess()");
        synchronized (audioBuffers) {
            audioBuffers.dataListener = null;
        }
        overwriteByMic = false;
    }

    @Override
    public void queueSamples(final int framesNumToNotify, final TrackToken dataCallbacks, long keepDataLengthUs) {
        if (! initialized) {
            return;
        }
        int framesNum = (int)(sampleRate * keepDataLengthUs / 1000000L);

        if (framesNum > 1515098) {
            Logger.log(Log.ERROR, "ACME!", "ASM.startDataProcess. Error (too large value): framesNum=" + framesNum);
            framesNum = 1515098;
        }

        // Channels 0–7 are resized to exactly framesNum: longer ones keep their newest frames, and
        // shorter ones are left-padded with silence, so length 10000 moves to offset 14000 with
        // zeros in front. Channel 8 is left unchanged.
        synchronized (audioBuffers) {
            for (int i = 0; i < 8; i++) {
                ChannelBuffer audioChannel = audioBuffers.channelBuffers[i];
                if (audioChannel.length > framesNum) {
                    System.arraycopy(audioChannel.samples, audioChannel.length - framesNum, audioChannel.samples, 0, framesNum);
                    audioChannel.length = framesNum;
                } else if (audioChannel.length < framesNum) {
                    System.arraycopy(audioChannel.samples, 0, audioChannel.samples, framesNum - audioChannel.length, audioChannel.length);
                    Arrays.fill(audioChannel.samples, 0, framesNum - audioChannel.length, (short)0);
                    audioChannel.length = framesNum;
                }
            }
            audioBuffers.notifyThreshold = framesNumToNotify;
            audioBuffers.dataListener = dataCallbacks;
        }

        // With both sources enabled, the microphone overwrites channel 0 only when no marker is
        // active.
        if (usbSourceState == SourceState.ENABLE && micSourceState == SourceState.ENABLE) {
            final ArrayList<?> remoteMarkers = (ArrayList<?>) DeviceEventHandler.INSTANCE.getActiveMarkers();
            boolean overwriteByMic = remoteMarkers.isEmpty();
            setOverwriteByMic(overwriteByMic);
        }
        Logger.log(Log.DEBUG, "ACME!", "ASM.startDataProcess(): framesNumToNotify = " + framesNumToNotify + ", keepDataLengthUs = " + keepDataLengthUs + ", framesNum = " + framesNum);
    }

    @Override
    public int readSamples(short[][] data, int[] channels, int sendSamplesNum) {
        int result = 0;
        if (! initialized) {
            return result;
        }
        synchronized (audioBuffers) {
            if (channels == null) {
                for (int i = 0; i < 8; i++) {
                    result = audioBuffers.channelBuffers[i].length;
                    if (sendSamplesNum > result) {
                        sendSamplesNum = result;
                    }
                }
                Logger.log(Log.WARN, "ACME!", "ASM.getData(): sendSamplesNum: " + sendSamplesNum);
                for (int i = 0; i < 8; i++) {
                    System.arraycopy(audioBuffers.channelBuffers[i].samples, 0, data[i], 0, sendSamplesNum);
                }
            } else {
                for (int i = 0; i < channels.length; i++) {
                    result = audioBuffers.channelBuffers[channels[i]].length;
                    if (sendSamplesNum > result) {
                        sendSamplesNum = result;
                    }
                }

                int j = 0;
                for (int i = 0; i < channels.length; i++) {
                    System.arraycopy(audioBuffers.channelBuffers[channels[i]].samples, 0, data[j++], 0, sendSamplesNum);
                }
            }

            // Cut all channels
            for (int i = 0; i < 8; i++) {
                ChannelBuffer audioChannel = audioBuffers.channelBuffers[i];
                audioChannel.length -= sendSamplesNum;
                if (audioChannel.length > 0) {
                    System.arraycopy(audioChannel.samples, sendSamplesNum, audioChannel.samples, 0, audioChannel.length);
                } else {
                    audioChannel.length = 0;
                }
            }
            result = sendSamplesNum;
        }
        return result;
    }



    @Override
    public boolean isRecording() {
       return !(micSourceState != SourceState.ENABLE || usbSourceState == SourceState.STARTED);
    }

    /**
     * data is interleaved, with audioChannels[j] naming the target channel of column j. For [2,5]
     * and 3 frames, channel 2 receives data[0], data[2] and data[4]. Every channel 0–7 grows by
     * framesNum, and channels without a column receive zeros.
     */
    public final void addAudioData(short[] data, int[] audioChannels, int framesNum, boolean computeSignalLevel) {
        // Clip 'framesNum' to the buffer capacity
        int indexShift = 0;
        if (framesNum > 1515098) {
            Logger.log(Log.ERROR, "ACME!", "ASM.addNewAudioDataPkg. Error (too large value): framesNum=" + framesNum);
            indexShift =  framesNum - 1515098;
            framesNum = 1515098;
        }

        synchronized (audioBuffers) {
            final int modifierAudioChannelIndex = 0;
            int mainChannelFramesNumToUpdate = framesNum;
            ChannelBuffer mainChannel = null;

            // Up to framesNum buffered microphone frames will replace the newest frames of channel
            // 0, fewer if channel 8 holds less.
            if (micSourceState == SourceState.ENABLE && overwriteByMic) {
                final int mainChannelIndex = 8;
                mainChannel = audioBuffers.channelBuffers[mainChannelIndex];

                mainChannelFramesNumToUpdate = Math.min(framesNum, mainChannel.length);
            }

            int minCurrentLength = -1;
            for (int i = 0; i < 8; i++) {
                final ChannelBuffer audioChannel = audioBuffers.channelBuffers[i];
                // As with the microphone buffer, the oldest frames are dropped so that length plus
                // framesNum fits within the capacity.
                int dataShiftNum = audioChannel.length + framesNum - 1515098;
                if (dataShiftNum > 0) {
                    audioChannel.length -= dataShiftNum;
                    if (audioChannel.length > 0) {
                        System.arraycopy(audioChannel.samples, dataShiftNum, audioChannel.samples, 0, audioChannel.length);
                        if(audioBuffers.dataListener!= null){
                            Logger.log(Log.WARN, "ACME!", "ASM.addToAudioBuffer(" + i + "): dataShiftNum=" + dataShiftNum + ", audioChannel.length=" + audioChannel.length);
                        }
                    } else {
                        audioChannel.length = 0;
                    }
                }
                // Zeroing first leaves silence in any channel that no column writes to.
                Arrays.fill(audioChannel.samples, audioChannel.length, audioChannel.length + framesNum, (short) 0);

                int max = 0;
                if(data!= null && audioChannels != null) {
                    for (int j = 0; j < audioChannels.length; j++) {
                        if (audioChannels[j] == i) {
                            int dataIndex = j + indexShift;
                            for (int k = 0; k < framesNum; k++) {
                                short a = data[dataIndex];
                                if (computeSignalLevel) max = Math.min(Math.max(max, Math.abs(a)), Short.MAX_VALUE);
                                audioChannel.samples[audioChannel.length + k] = a;
                                dataIndex += audioChannels.length;
                            }
                            break;
                        }
                    }
                }
                audioChannel.length += framesNum;

                // Compensate new data in 'i' channel with data from 'modifierAudioChannelIndex' channel
                if (i == modifierAudioChannelIndex && mainChannel != null) {
                    System.arraycopy(mainChannel.samples, 0, audioChannel.samples, audioChannel.length - mainChannelFramesNumToUpdate, mainChannelFramesNumToUpdate);

                    mainChannel.length -= mainChannelFramesNumToUpdate;
                    if (mainChannel.length > 0) {
                        System.arraycopy(mainChannel.samples, mainChannelFramesNumToUpdate, mainChannel.samples, 0, mainChannel.length);
                    }
                }
                if (minCurrentLength < 0 || audioChannel.length < minCurrentLength) {
                    minCurrentLength = audioChannel.length;
                }
                if (computeSignalLevel && max > audioChannel.peak) {
                    audioChannel.peak = max;
                }
            }
            final TrackToken dataListener = audioBuffers.dataListener;
            // The listener is notified once the shortest channel reaches the threshold, and is
            // notified again on every later packet while that holds.
            if (dataListener!= null && minCurrentLength >= audioBuffers.notifyThreshold) {
                callbackHandler.post(new NotificationUpdater(this, dataListener, minCurrentLength));
            }
        }
    }

    /**
     * Edge-triggered: the listener hears only transitions, and the marker map is refreshed when
     * recording becomes possible.
     */
    public final void checkRecordAbility() {
        final boolean canRecord = isRecording();
        if(recordReady != canRecord ){
            recordReady = canRecord;
            LogAppender.logAppended(new StringBuilder("ASM.checkAndNotifyAboutStartRecordAbility() : "), recordReady, Log.DEBUG, "ACME!");
            if(audioMapListener != null){
               audioMapListener.onEnabledChanged(recordReady);
            }
            if( recordReady ) {
                markerAudioMap = DeviceEventHandler.INSTANCE.getPairedMarkers(isRemoteDevice());
            }
        }
    }

    public final boolean isRemoteDevice(){
        return MelvofenCapture.getInstance().getAudioConfigManager().audioConfiguration == CaptureMode.REMOTE;
    }

    /**
     * Resets all nine meters, including the microphone's at index 8.
     */
    public final void resetSignalLevels() {
        for (int i = 0; i <= 8; i++) {
            final ChannelBuffer channel = audioBuffers.channelBuffers[i];
            channel.peak = 0;
            channel.level = 0;
        }
    }

    /**
     * Enabling requires USB to be ENABLE. It trims the microphone buffer to its newest 50 ms (2400
     * frames at 48000 Hz) so the overwrite starts with recent audio. Disabling is always allowed,
     * and only changes are logged.
     */
    public void setOverwriteByMic(boolean overwrite) {
        if (overwrite) {
            if (usbSourceState != SourceState.ENABLE) {
                Logger.log(Log.WARN, "ACME!", "ASM.setOverwriteAudioChannelByMic(" + overwrite + "): mUsbSourceState != true");
                return;
            }

            if (overwriteByMic == false) {
                overwriteByMic = true;

                if (micSourceState == SourceState.ENABLE) {
                    // Keep at most the last 50 ms of microphone data
                    int maxDataLength = sampleRate * 50 / 1000;
                    synchronized (audioBuffers) {
                        ChannelBuffer mainChannel = audioBuffers.channelBuffers[8];
                        if (mainChannel.length > maxDataLength) {
                            System.arraycopy(mainChannel.samples, mainChannel.length - maxDataLength, mainChannel.samples, 0, maxDataLength);
                            mainChannel.length = maxDataLength;
                        }
                    }
                }
                LogAppender.logAppended(new StringBuilder("ASM.setOverwriteAudioChannelByMic(): mWriteMicOverUsbFirstChannel = "), overwriteByMic, Log.DEBUG, "ACME!");
            }
        } else {
            if (overwriteByMic == true) {
                overwriteByMic = false;
                LogAppender.logAppended(new StringBuilder("ASM.setOverwriteAudioChannelByMic(): mWriteMicOverUsbFirstChannel = "), overwriteByMic, Log.DEBUG, "ACME!");
            }
        }
    }

    @Override
    public synchronized void release() {
        if (!initialized) {
            return;
        }
        Logger.log(Log.DEBUG, "ACME!", "ASM.release()...");
        DeviceEventHandler.INSTANCE.removeListener(melvofenEventListener, DEVICE_EVENTS);
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                stop();
            }
        });
        workHandler.post(new AudioMeterStopTask(this));
        markerAudioMap = null;
        setOverwriteByMic(false);

        if (usbCapture.driver.initialized) {
            usbCapture.release();
            usbSourceState = SourceState.DISABLE;
        }
        if (micCapture.mInited) {
            micCapture.release();
            micSourceState = SourceState.DISABLE;
        }
        checkRecordAbility();
        initialized = false;
        Logger.log(Log.DEBUG, "ACME!", "ASM.release() is completed.");
    }
}
