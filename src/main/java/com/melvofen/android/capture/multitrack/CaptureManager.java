/*
 * Coordinates a camera-and-multitrack-audio recording session. Public calls such as start, stop,
 * pause, resume, switch and release post a status event and put a command on an EventQueue. That
 * queue runs one command at a time and keeps it at the head until dispatchEvent sees one of that
 * action's completion events. Work is posted to the recorder's worker handler or the camera's
 * handler, while dispatchEvent and the listener dispatchers deliver on the main thread. The
 * capturing, initialized and batteryOk flags decide which commands proceed; startCapturing builds
 * session state and stopAsyncEnd and releaseAsyncEnd undo it.
 */
package com.melvofen.android.capture.multitrack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.util.Size;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.robot.MuteEventTracker;
import com.melvofen.android.utils.Logger;
import com.melvofen.android.utils.MediaFiles;
import com.melvofen.android.utils.MediaUtils;
import com.melvofen.android.utils.StorageUtils;
import com.melvofen.android.utils.ThreadUtils;

import app.capture.internal.CameraInitTask;
import app.capture.internal.CameraSwitchTask;
import app.capture.internal.CaptureCamera2;
import app.capture.internal.CaptureStopTask;
import app.capture.internal.ErrorEventPoster;
import app.capture.internal.LowStorageListener;
import app.capture2.EventSource;
import app.capture2.OperationCallback;
import app.capture2.RecordingTimer;
import app.capture.model.CaptureControlAction;
import app.capture.status.ErrorCode;
import app.capture.status.EventType;
import control.QueuedCommand;
import app.device.monitor.DeviceEventHandler;
import app.capture.event.CaptureEvent;
import app.capture.exception.CaptureException;
import app.events2.EventSubscriber;
import app.events2.EventSubscriber2;
import app.events2.IntListener;
import app.events2.StateListener;
import app.ui.project.ProjectSync;
import app.throttle.ErrorState;
import app.throttle.ProtectionChecker;
import app.throttle.ProtectionTimer;
import device.protocol.Marker;
import recorder.RecorderData;
import registry.LinkedListRegistry;
import recording.RecordingStatus;
import reporting.ErrorReporter;
import app.storage.StorageMonitor;
import app.capture3.TimeSource;
import app.capture.view.AspectTextureView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CaptureManager implements EventSource {
    /**
     * Listener lists filled by callers; the dispatcher objects below read them only on the main
     * thread when fanning out values, states and time ticks.
     */
    public final List<IntListener> intListeners = new ArrayList<>();
    public final List<StateListener> stateListeners = new ArrayList<>();
    public final List<EventSubscriber2> timeListeners = new ArrayList<>();
    public final Context context;
    /**
     * Shared singletons, so the same camera controller and audio sources manager instances are
     * used by any other code that reaches their holders.
     */
    public final CaptureCamera2 cameraController = CaptureCamera2.SingletonHolder.instance;
    public final MultiTrackRecorder multiTrackRecorder;
    public final AudioSourcesManager audioSourcesManager = AudioSourcesManager.InstanceHolder.INSTANCE;
    /**
     * Subscriber sets indexed by EventType ordinal; subscribe, unsubscribe and dispatchEvent all
     * read its subscriberSets list that way.
     */
    public final LinkedListRegistry eventSubscribers = new LinkedListRegistry(4);
    public final RecordingTimer recordingTimer = new RecordingTimer();
    /**
     * While this checker reports open, startAsync and non-forced stopAsync refuse to act and post
     * PROTECTED; startCapturing opens it.
     */
    public final ProtectionChecker protectionChecker = new ProtectionTimer(2000L);
    /**
     * Opened by dispatchEvent whenever an ERROR event passes through.
     */
    public final ErrorState errorState = new ErrorState();
    /**
     * Borrowed from the recorder, so tasks posted here run on the same looper as the recorder's
     * own work.
     */
    public final Handler workerHandler;
    public final StorageMonitor storageMonitor;
    public final Handler mainHandler;
    /**
     * Set by startCapturing to the display rotation reported by MediaUtils.
     */
    public int sessionId;
    public boolean stopping = false;
    /**
     * True from the end of startCapturing until stopAsyncEnd; it is read from the battery receiver
     * and from queue commands.
     */
    public volatile boolean capturing = false;
    /**
     * Set in initialize before the camera finishes opening and cleared when a RELEASE command
     * runs, so it tracks the request rather than camera readiness.
     */
    public volatile boolean initialized = false;
    /**
     * Starts true so start() is allowed before the first battery broadcast arrives.
     */
    public boolean batteryOk = true;
    public final EventQueue eventQueue;

    /**
     * Recomputes batteryOk from each battery broadcast and, if it turns false while capturing,
     * requests a stop and posts LOW_BATTERY_STOP.
     */
    public final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent batteryStatus) {
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

            // Example: level 4 on scale 100 gives 4.0, which is not above 5, so batteryOk becomes
            // false unless the status is charging.
            float batteryPct = (level * 100) / (float) scale;
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
            boolean hasEnoughPower = batteryPct > 5;
            batteryOk = hasEnoughPower || isCharging;

            // requestStop enqueues STOP with force true, so the protection check does not block
            // this stop.
            if (!batteryOk && capturing) {
                requestStop();
                ErrorEventPoster.postError(EventType.LOW_BATTERY_STOP, null, null, CaptureManager.this);
            }
        }
    };

    /**
     * Installed as the storage monitor's callback in initialize and removed in releaseAsyncEnd.
     */
    public final StorageMonitor.StorageCallback storageListener = new LowStorageListener(this);

    /**
     * Forwards recording-timer ticks to timeListeners, moving to the main thread when called from
     * another thread.
     */
    public final EventSubscriber2 timeDispatcher = new EventSubscriber2() {
        @Override
        public void onTime(long time) {
            if (ThreadUtils.isMainThread()) {
                dispatchTime(time);
                return;
            }

            // The lambda captures time, so each posted tick is delivered with its own value.
            mainHandler.post(() -> dispatchTime(time));
        }

        public final void dispatchTime(long time) {
            for (EventSubscriber2 timeListener : timeListeners) {
                timeListener.onTime(time);
            }
        }
    };

    /**
     * Registered with the mute monitor in startCapturing and removed in stopAsyncEnd: a LOW level
     * turns speakerphone on, any other level turns it off.
     */
    public final MuteEventTracker.Listener audioQualityListener = new MuteEventTracker.Listener() {
        @Override
        public void onCountChanged(int count) {
        }

        @Override
        public void onLevelChanged(MuteEventTracker.MuteLevel level) {
            boolean useInCall = false;

            if (level == MuteEventTracker.MuteLevel.LOW) {
                Logger.log(Log.DEBUG, "MELVOFEN!", "AutoMicSwitcher: onAudioQualityChanged(): AudioQuality is LOW now.");
                useInCall = true;
            } else {
                Logger.log(Log.DEBUG, "MELVOFEN!", "AutoMicSwitcher: onAudioQualityChanged(): AudioQuality is NORMAL now");
            }

            // Looked up on every change; a null manager only logs, leaving the speaker state as it
            // was.
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            if (audioManager != null) {
                audioManager.setSpeakerphoneOn(useInCall);
                Logger.log(Log.DEBUG, "MELVOFEN!", "AutoMicSwitcher: AudioManager found, setSpeakerphoneOn() is set to " + useInCall);
            } else {
                Logger.log(Log.ERROR, "MELVOFEN!", "AutoMicSwitcher: Unable to retrieve AudioManager in onAudioQualityChanged()");
            }
        }
    };

    /**
     * Forwards integer values from the audio sources manager to intListeners on the main thread.
     */
    public final IntListener intDispatcher = new IntListener() {
        @Override
        public void onValue(int value) {
            if (ThreadUtils.isMainThread()) {
                dispatchValue(value);
                return;
            }

            mainHandler.post(() -> dispatchValue(value));
        }

        public final void dispatchValue(int value) {
            for (IntListener intListener : intListeners) {
                intListener.onValue(value);
            }
        }
    };

    /**
     * Fans out enabled and per-Marker state changes from the audio sources manager to
     * stateListeners on the main thread.
     */
    public final StateListener stateDispatcher = new StateListener() {

        @Override
        public void onEnabledChanged(boolean enabled) {
            if (ThreadUtils.isMainThread()) {
                dispatchEnabled(enabled);
                return;
            }

            mainHandler.post(() -> dispatchEnabled(enabled));
        }

        @Override
        public void onStatesChanged(HashMap<Marker, Integer> states) {
            if (ThreadUtils.isMainThread()) {
                dispatchStates(states);
                return;
            }

            // The lambda holds the caller's map reference, so listeners see that same instance.
            mainHandler.post(() -> dispatchStates(states));
        }

        public final void dispatchEnabled(boolean enabled) {
            for (StateListener stateListener : stateListeners) {
                stateListener.onEnabledChanged(enabled);
            }
        }

        public final void dispatchStates(HashMap<Marker, Integer> states) {
            for (StateListener stateListener : stateListeners) {
                stateListener.onStatesChanged(states);
            }
        }
    };

    /**
     * Installed as the recorder's listener in initialize; both callbacks reset session state here
     * and report through dispatchEvent.
     */
    public final MultitrackTypes.ControllerHandle recorderListener = new MultitrackTypes.ControllerHandle() {
        /**
         * The recorder has already torn down its codecs and muxer; the session ends with
         * RECORDER_ERROR.
         */
        @Override
        public void onErrorListener(int what, int extra) {
            Logger.log(Log.DEBUG, "MELVOFEN!", "CM: onErrorListener: what = " + what + ", extra = " + extra);
            // Session flags and timers are reset before the ERROR event goes out, so subscribers
            // reacting to it already see capturing false.
            stopAsyncEnd(CaptureManager.this);
            failWith(CaptureManager.this, ErrorCode.RECORDER_ERROR);
        }

        /**
         * The recorder stopped itself at the file size limit: reports it, ends the session and
         * dispatches STOPPED with the size-limit flag.
         */
        @Override
        public void onMaxFileSize() {
            Logger.log(Log.DEBUG, "MELVOFEN!", "CM: onInfoListener: MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED");
            // Here the ERROR is dispatched before stopAsyncEnd; when this runs on the main thread,
            // subscribers handle it while capturing is still true, while from other threads the
            // event is posted and arrives after the reset.
            failWith(CaptureManager.this, ErrorCode.MAX_FILE_SIZE_REACHED);
            stopAsyncEnd(CaptureManager.this);
            dispatchEvent(new CaptureEvent(EventType.STOPPED, null,
                    new RecordingStatus.Stopped(multiTrackRecorder.outputPath, true)));
        }
    };

    /**
     * Private, so the only instance comes from InstanceHolder; the worker handler is taken from
     * the recorder singleton and the storage monitor is built on the application context.
     */
    private CaptureManager() {
        context = MelvofenCapture.getInstance();

        multiTrackRecorder = MultiTrackRecorder.SingletonHolder.INSTANCE;
        workerHandler = ((MultiTrackRecorder) multiTrackRecorder).handler;

        mainHandler = new Handler(Looper.getMainLooper());
        eventQueue = new EventQueue();

        storageMonitor = new StorageMonitor(context);
    }

    /**
     * Resets per-session state after a stop or recorder failure: clears capturing and stopping,
     * cancels the storage-check and timer-tick messages, zeroes the timer and detaches the mute
     * listener. It leaves the camera and recorder alone and posts no event; callers send their
     * own.
     */
    public static void stopAsyncEnd(CaptureManager captureManager) {
        Logger.log(Log.DEBUG, "MELVOFEN!", "CM.stopAsyncEnd()...");

        captureManager.capturing = false;
        captureManager.stopping = false;

        StorageMonitor monitor = captureManager.storageMonitor;
        monitor.monitoring = false;
        // Message 1 is the one startCapturing schedules for the storage check, so removing it
        // stops further checks.
        monitor.handler.removeMessages(1);

        RecordingTimer timer = captureManager.recordingTimer;
        timer.startTime = 0L;
        timer.elapsedTime = 0L;
        timer.paused = false;
        // Message 100 is the tick scheduled in startCapturing; removing it stops timer updates.
        timer.handler.removeMessages(100);

        MuteEventTracker tracker = DeviceEventHandler.INSTANCE.getMuteMonitor();
        tracker.listeners.remove(captureManager.audioQualityListener);

        RecorderData recorderData = ((MultiTrackRecorder) captureManager.multiTrackRecorder).recorderData;
        Logger.log(Log.DEBUG, "MELVOFEN!", "CM.stopAsyncEnd().VideoRecorderData.getCurrentRecordedFile() = " + (String) recorderData.currentFile);
    }

    /**
     * Static helper wrapping an ErrorCode in an ERROR CaptureEvent, giving the same result as
     * reportError.
     */
    public static void failWith(CaptureManager captureController, ErrorCode errorCode) {
        captureController.dispatchEvent(new CaptureEvent(EventType.ERROR, errorCode, null));
    }

    /**
     * Adds the subscriber to the set of each event type it names; the contains check keeps it
     * listed at most once per set.
     */
    public void subscribe(EventSubscriber subscriber) {
        for (EventType eventType : subscriber.getSubscribedEventTypes()) {
            Set set = (Set) ((List) eventSubscribers.subscriberSets).get(eventType.ordinal());
            if (!set.contains(subscriber)) {
                set.add(subscriber);
            }
        }
    }

    /**
     * Delivers the event to the subscribers of its type on the main thread, reposting itself when
     * called elsewhere, and then advances the command queue.
     */
    public final void dispatchEvent(final CaptureEvent event) {
        if (ThreadUtils.isMainThread()) {
            EventType eventType = (EventType) event.type;

            if (eventType == EventType.ERROR) {
                // errorState is opened before subscribers are notified, so they can already
                // observe it.
                errorState.open();
            }

            Set<EventSubscriber> subscribers =
                    (Set<EventSubscriber>) ((List) eventSubscribers.subscriberSets).get(eventType.ordinal());

            for (EventSubscriber subscriber : subscribers) {
                // Null entries in a set are skipped rather than called.
                if (subscriber == null) {
                    continue;
                }

                subscriber.onEvent(event);
            }

            // The queued command is finished once one of its completion events arrives
            QueuedCommand head = eventQueue.queue.peek();
            // Example: if STOPPED were among a head STOP command's completion events, a STOPPED
            // event would remove it and start the next command; any other event leaves the head in
            // place and the queue stays waiting.
            if (head != null && head.action.completionEvents.contains(eventType)) {
                eventQueue.queue.poll();
                synchronized (eventQueue.lock) {
                    // processing is cleared and the next head started under the same lock enqueue
                    // uses when it checks the flag.
                    eventQueue.processing = false;
                    eventQueue.processQueue();
                }
            }

            return;
        }

        // Reposts the whole call, so the error check and queue step also run on the main thread.
        mainHandler.post(() -> dispatchEvent(event));
    }

    public final void reportError(ErrorCode error) {
        dispatchEvent(new CaptureEvent(EventType.ERROR, error, null));
    }

    /**
     * Forced variant of stop(): STOP carries true, which processQueue passes as force to
     * stopAsync, skipping the protection check.
     */
    public void requestStop() {
        ErrorEventPoster.postError(EventType.STOPPING, null, null, this);
        eventQueue.enqueue(CaptureControlAction.STOP, true);
    }

    /**
     * Sets up recorder, timer and audio sources, then asks the camera thread to open the camera
     * with the given preview; INITIALIZED comes from the callback's onSuccess and an ERROR from
     * onResult.
     */
    public final void initialize(CameraConfig preview) {
        // A repeat call only re-posts INITIALIZED, without checking whether the earlier camera
        // open succeeded.
        if (initialized) {
            Logger.log(Log.DEBUG, "MELVOFEN!", "already initialized, dispatching event");
            ErrorEventPoster.postError(EventType.INITIALIZED, null, null, this);
            return;
        }

        Logger.log(Log.DEBUG, "MELVOFEN!", "CM.initAsync()");

        storageMonitor.callback = storageListener;

        MultiTrackRecorder recorder = (MultiTrackRecorder) multiTrackRecorder;
        synchronized (recorder) {
            // The recorder is set up only once; its lock is the same one startCapturing and
            // releaseAsyncEnd hold while touching it.
            if (!recorder.initialized) {
                Logger.log(Log.DEBUG, "MELVOFEN!", "MTR.init()");
                recorder.frameSource = audioSourcesManager;
                recorder.listener = recorderListener;
                recorder.completionListener = null;
                recorder.configured = false;
                recorder.recording = false;
                recorder.initialized = true;
            }
        }

        recordingTimer.listener = timeDispatcher;
        // The same 48000 figure appears again in startCapturing, where it is multiplied by the
        // channel count for the audio bit rate.
        audioSourcesManager.init(48000, workerHandler, stateDispatcher, false);
        audioSourcesManager.setCallback(intDispatcher);

        // Marked initialized before the camera reports back, so startAsync may proceed while the
        // open is still pending.
        initialized = true;

        OperationCallback initCallback = new OperationCallback() {
            @Override
            public void onSuccess() {
                Logger.log(Log.DEBUG, "MELVOFEN!", "CM:initAsync(): onSuccess()");

                ErrorEventPoster.postError(EventType.INITIALIZED, null, null, CaptureManager.this);
            }

            @Override
            public void onResult(ErrorCode error) {
                failWith(CaptureManager.this, error);
            }
        };
        // Handed to CameraInitTask as the handler for the callback, the same handler that runs the
        // recorder's tasks.
        Handler callbackHandler = workerHandler;

        // Posting under the camera's lock keeps this in step with switchCamera, which sets the
        // camera's callback fields under that lock.
        synchronized (cameraController) {
            Logger.log(Log.DEBUG, "MELVOFEN!", "CC.initAndStart()");
            cameraController.cameraHandler.post(new CameraInitTask(
                    cameraController,
                    preview.cameraInfo,
                    preview.previewSize,
                    initCallback,
                    callbackHandler
            ));
        }
    }

    /**
     * Marks the recorder as paused and records the pause start, both in recorder microseconds
     * since video start and in timer wall-clock milliseconds, then dispatches PAUSED.
     */
    public final void pause() {
        MultiTrackRecorder recorder = (MultiTrackRecorder) multiTrackRecorder;
        findInterval:
        {
            // Pausing inside the delay of the last resume drops that pause interval
            if (!recorder.pauseRanges.isEmpty()) {
                ArrayList<Pair<Long, Long>> intervals = recorder.pauseRanges;
                Pair<Long, Long> lastInterval = intervals.get(intervals.size() - 1);
                long nowUs = System.nanoTime() / 1000L - recorder.videoStartTimeUs;
                // Example: with last interval (10,000,000, 10,740,000), a pause at 10,500,000
                // falls inside it, so the interval is removed and the new pause starts at
                // 10,000,000, merging the two pauses.
                if (nowUs > lastInterval.first && nowUs < lastInterval.second) {
                    recorder.pauseRanges.remove(lastInterval);
                    recorder.pauseBeginUs = lastInterval.first;
                    recorder.pauseRequested = true;
                    break findInterval;
                }
            }

            recorder.pauseBeginUs = System.nanoTime() / 1000L - recorder.videoStartTimeUs;
            recorder.pauseRequested = true;
            Logger.log(Log.DEBUG, "MELVOFEN!", "MTR.paused");
            Logger.log(Log.DEBUG, "MELVOFEN!", "MTR.pauseStartTime:" + recorder.pauseBeginUs);
        }

        RecordingTimer timer = recordingTimer;
        timer.paused = true;
        // Same merge on the timer side: a pause before lastPauseEnd drops the last stored duration
        // and keeps the earlier pauseStartTime, so resume measures from the first pause.
        if (System.currentTimeMillis() > timer.lastPauseEnd) {
            timer.pauseStartTime = System.currentTimeMillis();
        } else {
            ArrayList<Long> pauseDurations = timer.pauseIntervals;
            pauseDurations.remove(pauseDurations.size() - 1);
        }

        dispatchEvent(new CaptureEvent(EventType.PAUSED, null, null));
    }

    public void release() {
        Logger.log(Log.DEBUG, "MELVOFEN!", "CM.release()");

        ErrorEventPoster.postError(EventType.RELEASING, null, null, this);
        eventQueue.enqueue(CaptureControlAction.RELEASE, null);
    }

    public final void releaseAsyncEnd() {
        Logger.log(Log.DEBUG, "MELVOFEN!", "CM.releaseAsyncEnd()");
        CaptureCamera2 camera = cameraController;
        if (!camera.isInitialized) {
            Logger.log(Log.DEBUG, "MELVOFEN!", "CC.release(): isInitialized = " + camera.isInitialized);
        } else {
            Logger.log(Log.DEBUG, "MELVOFEN!", "CC.release()");
            HandlerThread cameraThread = camera.cameraThread;
            if (Thread.currentThread() == cameraThread) {
                camera.releaseInternal();
                camera.openCallback = null;
            } else {
                camera.cameraHandler.post(new CameraSwitchTask(camera, 4));
            }
        }

        MultiTrackRecorder recorder = (MultiTrackRecorder) multiTrackRecorder;
        synchronized (recorder) {
            Logger.log(Log.DEBUG, "MELVOFEN!", "MTR.release()...");
            if (recorder.recording) {
                recorder.stop(null);
            } else {
                recorder.releaseResources();
            }
        }

        if (storageMonitor.monitoring) {
            storageMonitor.monitoring = false;
            storageMonitor.handler.removeMessages(1);
        }

        storageMonitor.callback = null;

        audioSourcesManager.release();

        ErrorEventPoster.postError(EventType.RELEASED, null, null, this);
    }

    public void unsubscribe(EventSubscriber subscriber) {
        for (Set set : (List<Set>) eventSubscribers.subscriberSets) {
            set.remove(subscriber);
        }
    }

    /**
     * Closes the current pause by adding an interval to the recorder's pauseRanges and a duration
     * to the timer, then dispatches RESUMED; both include the resume delay.
     */
    public final void resume(boolean alignToSecond) {
        MultiTrackRecorder recorder = (MultiTrackRecorder) multiTrackRecorder;
        long nowUs = System.nanoTime() / 1000L - recorder.videoStartTimeUs;
        long delayUs;
        if (alignToSecond) {
            delayUs = 0L;
        } else {
            // Example: nowUs 3,250,000 gives a remainder of 250,000, so the delay is 990,000 minus
            // 250,000, or 740,000 µs, and the interval ends at 3,990,000. With alignToSecond true
            // the delay is zero.
            delayUs = 990000L - nowUs % 1000000L;
        }
        recorder.resumeDelayUs = delayUs;
        Long intervalStart = recorder.pauseBeginUs;
        Long intervalEnd = nowUs + delayUs;
        Pair<Long, Long> pauseInterval = new Pair<>(intervalStart, intervalEnd);
        recorder.pauseRanges.add(pauseInterval);
        recorder.pauseRequested = false;
        Logger.log(Log.DEBUG, "MELVOFEN!", "MTR.resumed");
        Logger.log(Log.DEBUG, "MELVOFEN!", "MTR.resume delay = " + recorder.resumeDelayUs);
        Logger.log(Log.DEBUG, "MELVOFEN!", "MTR.newPauseInterval: start = " + pauseInterval.first + ", end = " + pauseInterval.second);

        RecordingTimer timer = recordingTimer;
        long resumeDelayUs = ((MultiTrackRecorder) multiTrackRecorder).resumeDelayUs;
        ArrayList<Long> pauseDurations = timer.pauseIntervals;
        long pausedMillis = System.currentTimeMillis() - timer.pauseStartTime;
        long delayMillis = resumeDelayUs / 1000L;
        // The stored duration is wall-clock pause time plus the delay in milliseconds; 5,000 ms
        // paused with a 740,000 µs delay stores 5,740.
        pauseDurations.add(Long.valueOf(pausedMillis + delayMillis));
        // lastPauseEnd lets pause() notice a new pause that comes before this delay runs out.
        timer.lastPauseEnd = System.currentTimeMillis() + delayMillis;
        timer.paused = false;

        dispatchEvent(new CaptureEvent(EventType.RESUMED, null, null));
    }

    /**
     * Requires the audio sources manager to report recording, an idle recorder and sufficient
     * battery, then loads project data, posts STARTING and enqueues START with true, which
     * startAsync receives as newProject.
     */
    public void start() {
        if (!audioSourcesManager.isRecording()) {
            Logger.log(Log.WARN, "MELVOFEN!", "CM.start(): START is prohibited because mAudioSourcesManager.isAudioSourceFixed = " + audioSourcesManager.isRecording());
            return;
        }

        if (((MultiTrackRecorder) multiTrackRecorder).recording) {
            Logger.log(Log.WARN, "MELVOFEN!", "CM.start(): START is prohibited because multiTrackRecorder.isRecording() = " + ((MultiTrackRecorder) multiTrackRecorder).recording);
            return;
        }

        // Low battery is reported as its own LOW_BATTERY event, not an ERROR, and nothing is
        // queued.
        if (!batteryOk) {
            ErrorEventPoster.postError(EventType.LOW_BATTERY, null, null, CaptureManager.this);
            return;
        }

        Logger.log(Log.DEBUG, "MELVOFEN!", "CM.start()");

        ProjectSync.loadCurrentProjectData();

        ErrorEventPoster.postError(EventType.STARTING, null, null, this);
        eventQueue.enqueue(CaptureControlAction.START, true);
    }

    /**
     * Runs from the queue; it refuses while protection is open, while already capturing or before
     * initialize, each with its own event, and otherwise posts a CaptureStopTask with mode 1 to
     * the worker handler.
     */
    public final void startAsync(boolean newProject) {
        Logger.log(Log.DEBUG, "MELVOFEN!", "CM.startAsync(): newProject = " +
                newProject);

        if (protectionChecker.isOpen()) {
            ErrorEventPoster.postError(EventType.PROTECTED, null, null, CaptureManager.this);
            return;
        }

        if (capturing) {
            ErrorEventPoster.postError(EventType.ALREADY_STARTED, null, null, CaptureManager.this);
            return;
        }

        if (!initialized) {
            reportError(ErrorCode.CAMERA_NOT_INITIALIZED);
            return;
        }

        CaptureStopTask task = new CaptureStopTask(
                CaptureManager.this,
                newProject,
                1
        );

        workerHandler.post(task);
    }

    /**
     * Configures encoders when the recorder is initialized and idle and the camera is ready, then
     * opens a new output file and starts the recorder, storage checks, timer and mute tracking
     * before dispatching STARTED with a start timestamp. Storage problems and encoder creation
     * failures surface as CaptureException.
     */
    public final void startCapturing(boolean newProject) throws CaptureException {

        Logger.log(Log.DEBUG, "MELVOFEN!", "CM.startCapturing(): clearSessionFiles = " + newProject + " ...");

        MultiTrackRecorder recorder = (MultiTrackRecorder) multiTrackRecorder;
        CaptureCamera2 camera = this.cameraController;
        synchronized (recorder) {
            if (recorder.initialized && !recorder.recording) {
                if (camera != null && camera.isInitialized) {
                    int[] audioTrackIds = recorder.frameSource.getChannels();
                    recorder.audioChannelBuffers = audioTrackIds;
                    // A null channel array still yields one track. Example: two channel ids give
                    // trackCount 2 and two audio encoders below.
                    recorder.trackCount = audioTrackIds != null ? audioTrackIds.length : 1;
                    recorder.channelCount = 1;
                    Logger.log(Log.DEBUG, "MELVOFEN!",
                            "MTR.configure(mAudioTracksNum: " + recorder.trackCount + ", mAudioChannelsNum: " + recorder.channelCount + ")...");
                    recorder.configured = false;
                    recorder.muxerStarted = false;
                    recorder.camera = camera;
                    CamcorderProfile profile = camera.profile;
                    Logger.log(Log.DEBUG, "MELVOFEN!", "MTR.configure(): profile.videoBitRate = " + profile.videoBitRate);
                    Logger.log(Log.DEBUG, "MELVOFEN!", "MTR.configure(): profile.videoFrameHeight = " + profile.videoFrameHeight);
                    Logger.log(Log.DEBUG, "MELVOFEN!", "MTR.configure(): profile.videoFrameRate = " + profile.videoFrameRate);
                    Logger.log(Log.DEBUG, "MELVOFEN!", "MTR.configure(): profile.videoFrameWidth = " + profile.videoFrameWidth);
                    // With channelCount fixed at 1, the audio bit rate comes out as 48000.
                    int audioBitRate = recorder.channelCount * 48000;
                    Logger.log(Log.DEBUG, "MELVOFEN!", "MTR.configure(): audioBitRate = " + audioBitRate);

                    recorder.videoFormat = MediaFormat.createVideoFormat("video/avc", profile.videoFrameWidth, profile.videoFrameHeight);
                    recorder.videoFormat.setInteger("color-format", 2130708361);
                    recorder.videoFormat.setInteger("bitrate", profile.videoBitRate);
                    recorder.videoFormat.setInteger("frame-rate", recorder.frameRate);
                    recorder.videoFormat.setInteger("i-frame-interval", 1);

                    recorder.audioFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", recorder.sampleRate, recorder.channelCount);
                    recorder.audioFormat.setInteger("aac-profile", 2);
                    recorder.audioFormat.setInteger("bitrate", audioBitRate);
                    recorder.audioFormat.setInteger("max-input-size", 16384);

                    MediaCodecList codecList = new MediaCodecList(1);
                    String videoCodecName = codecList.findEncoderForFormat(recorder.videoFormat);
                    String audioCodecName = codecList.findEncoderForFormat(recorder.audioFormat);
                    Logger.log(Log.DEBUG, "MELVOFEN!", "MTR.configure(): videoCodecName = " + videoCodecName);
                    Logger.log(Log.DEBUG, "MELVOFEN!", "MTR.configure(): audioCodecName = " + audioCodecName);

                    // codecStates maps every created encoder, the video one plus trackCount audio
                    // ones, to its own CodecState; only the video encoder is also kept in a field.
                    recorder.codecStates = new HashMap<>();
                    try {
                        MediaCodec videoCodec = recorder.videoCodec = MediaCodec.createByCodecName(videoCodecName);
                        recorder.codecStates.put(videoCodec, recorder.new CodecState());
                        // One audio encoder per audio track
                        for (int track = 0; track < recorder.trackCount; track++) {
                            MediaCodec audioCodec = MediaCodec.createByCodecName(audioCodecName);
                            recorder.codecStates.put(audioCodec, recorder.new CodecState());
                        }
                        recorder.configured = recorder.prepared = true;
                        Logger.log(Log.DEBUG, "MELVOFEN!", "MTR.configure() is completed.");
                    } catch (IOException e) {
                        Logger.log(Log.ERROR, "MELVOFEN!", "IO exception!" + e.toString());
                        // An IOException while creating any encoder aborts the start as
                        // RECORDER_ERROR; encoders created before it stay in codecStates.
                        throw new CaptureException(ErrorCode.RECORDER_ERROR);
                    }
                } else {
                    Logger.log(Log.WARN, "MELVOFEN!", "MTR.configure(): captureCamera not Initializes!");
                }
            }
        }

        String videoFilePath;

        try {
            // Low storage is checked before the file is created; this CaptureException is not
            // caught by the handler below and leaves the method unchanged.
            if (StorageMonitor.isLowStorage(context)) {
                throw new CaptureException(ErrorCode.LOW_STORAGE_ON_START);
            }
            videoFilePath = MediaFiles.createVideoFile(context);

            // The file size limit applies only before Android 11
            long maxFileSize;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                maxFileSize = Long.MAX_VALUE;
            } else {
                maxFileSize = 4080975565L;
            }

            ((MultiTrackRecorder) multiTrackRecorder).start(newProject, videoFilePath, maxFileSize);
        } catch (StorageUtils.NoStorageException e) {
            // A missing storage location is reported and rethrown as STORAGE_UNAVAILABLE, so
            // callers only see CaptureException.
            Logger.log(Log.DEBUG, "MELVOFEN!", "CM.startCapturing(): StorageUtils.StorageUnavailableException: " + e.getMessage());
            ErrorReporter.report(e, "error", null);
            Logger.log(Log.ERROR, "Storage unavailable: " + e.getMessage(), e);
            throw new CaptureException(ErrorCode.STORAGE_UNAVAILABLE);
        }

        TimeSource timeProvider = MelvofenCapture.getInstance().getTimeProvider();

        // The external time provider is used once it is initialized; otherwise wall-clock time
        // becomes the STARTED timestamp.
        long currentTimeMillis = timeProvider != null && timeProvider.isInitialized()
                ? timeProvider.currentTimeMillis()
                : System.currentTimeMillis();

        storageMonitor.monitoring = true;
        // The first storage check runs 2000 ms after start; stopAsyncEnd and releaseAsyncEnd
        // cancel this message 1.
        storageMonitor.handler.sendEmptyMessageDelayed(1, 2000L);

        sessionId = MediaUtils.getDisplayRotation(context);
        capturing = true;
        Logger.log(Log.DEBUG, "MELVOFEN!", "CM.startCapturing(): " + "isCapturing = " + capturing);

        RecordingTimer timer = recordingTimer;
        timer.startTime = System.currentTimeMillis();
        timer.pauseIntervals.clear();
        // The first tick lands on the next whole second of elapsed time; stopAsyncEnd zeroes
        // elapsedTime, so after a normal stop the delay is 1000 ms, while 2,300 ms elapsed would
        // give 700 ms.
        timer.handler.sendEmptyMessageDelayed(100, 1000L - timer.elapsedTime % 1000L);
        // Once open, a non-forced stop or another start is answered with PROTECTED instead of
        // acting.
        protectionChecker.open();

        MuteEventTracker tracker = DeviceEventHandler.INSTANCE.getMuteMonitor();
        // Registers, then replays the current level and count so speakerphone matches the present
        // audio quality without waiting for a change.
        tracker.listeners.add(audioQualityListener);
        audioQualityListener.onLevelChanged(tracker.currentLevel);
        audioQualityListener.onCountChanged(tracker.muteTimestamps.size());

        dispatchEvent(new CaptureEvent(EventType.STARTED, null, currentTimeMillis));
    }

    /**
     * Unforced stop: STOP carries false, so stopAsync honours the protection check.
     */
    public void stop() {
        Logger.log(Log.DEBUG, "MELVOFEN!", "CM.stop()");

        ErrorEventPoster.postError(EventType.STOPPING, null, null, this);
        eventQueue.enqueue(CaptureControlAction.STOP, false);
    }

    /**
     * Refuses non-forced stops while protected and any stop when not capturing; otherwise records
     * the stop time as pauseEndUs and posts a CaptureStopTask with mode 0 and the release flag to
     * the worker handler.
     */
    public final void stopAsync(boolean force, boolean release) {
        if (!force && protectionChecker.isOpen()) {
            ErrorEventPoster.postError(EventType.PROTECTED, null, null, this);
            return;
        }

        if (!capturing) {
            ErrorEventPoster.postError(EventType.ALREADY_STOPPED, null, null, this);
            return;
        }

        Logger.log(Log.DEBUG, "MELVOFEN!",
                "CM.stopAsync(): force = " + force +
                        ", release = " + release
        );

        MultiTrackRecorder recorder = (MultiTrackRecorder) multiTrackRecorder;
        // pauseEndUs uses the same microseconds-since-video-start clock as pause and resume.
        recorder.pauseEndUs = System.nanoTime() / 1000L - recorder.videoStartTimeUs;

        CaptureStopTask task = new CaptureStopTask(
                CaptureManager.this,
                release,
                0
        );

        workerHandler.post(task);
    }

    /**
     * Requests a camera switch on the camera thread; SWITCHED or an ERROR comes back through
     * switchCallback.
     */
    public final void switchCamera() {
        Logger.log(Log.DEBUG, "MELVOFEN!", "CM.switchAsync()");

        CaptureCamera2 camera = cameraController;
        OperationCallback switchCallback = new OperationCallback() {
            @Override
            public void onSuccess() {
                ErrorEventPoster.postError(EventType.SWITCHED, null, null, CaptureManager.this);
            }

            @Override
            public void onResult(ErrorCode error) {
                failWith(CaptureManager.this, error);
            }
        };
        Handler callbackHandler = workerHandler;

        synchronized (camera) {
            Logger.log(Log.DEBUG, "MELVOFEN!", "CC.switchCamera()");
            // Without an open camera device the switch is dropped and an error event is sent.
            if (camera.cameraDevice == null) {
                Logger.log(Log.ERROR, "MELVOFEN!", "CC.switchCamera(): mCameraDevice == null");
                failWith(CaptureManager.this, ErrorCode.CAMERA_NOT_INITIALIZED);
            } else {
                // A switch already pending is only logged; the new callback replaces the old one
                // and another task is posted.
                if (camera.reopenPending) {
                    Logger.log(Log.WARN, "MELVOFEN!", "CC.switchCamera(): mChangeCameraRequest is already true!");
                }
                camera.openCallback = switchCallback;
                camera.callbackHandler = callbackHandler;
                camera.reopenPending = true;
                camera.cameraHandler.post(new CameraSwitchTask(camera, 2));
            }
        }
    }

    /**
     * Argument of the INITIALIZE queue command, holding the view and preview size that initialize
     * passes on to CameraInitTask.
     */
    public static class CameraConfig {
        public AspectTextureView cameraInfo;
        public Size previewSize;

        public CameraConfig(AspectTextureView cameraInfo, Size size) {
            this.cameraInfo = cameraInfo;
            this.previewSize = size;
        }
    }

    /**
     * Holder idiom: the manager is built on first access to instance, and class initialisation
     * makes that happen once.
     */
    public static class InstanceHolder {
        public static final CaptureManager instance = new CaptureManager();
    }

    /**
     * Runs control commands one at a time: the head runs while processing is true and stays queued
     * until dispatchEvent sees a completion event for it, which clears processing and runs the
     * next head.
     */
    public class EventQueue {
        public final LinkedList<QueuedCommand> queue = new LinkedList<>();
        public final Object lock = new Object();
        public volatile boolean processing = false;

        public void enqueue(CaptureControlAction action, Object argument) {
            QueuedCommand cmd = new QueuedCommand(action, argument);
            // A command equal to the current tail is dropped, so two equal commands in a row, such
            // as repeated STOPs, are queued only once.
            if (queue.isEmpty() || !queue.get(queue.size() - 1).equals(cmd)) {
                queue.add(cmd);
            }

            synchronized (lock) {
                // If a command is already running, the new one waits for dispatchEvent to advance
                // the queue.
                if (!processing) {
                    processQueue();
                }
            }
        }

        /**
         * Runs the head command without removing it; action ordinals 0 to 6 map to initialize,
         * switchCamera, startAsync, stopAsync, release handling, pause and resume.
         */
        public final void processQueue() {
            QueuedCommand head = queue.peek();
            if (head == null) {
                return;
            }

            processing = true;

            // Holding the manager's lock keeps command bodies from overlapping with each other.
            synchronized (CaptureManager.this) {
                switch (head.action.ordinal()) {
                    case 0:
                        CaptureManager.this.initialize((CameraConfig) head.argument);
                        break;

                    case 2:
                        CaptureManager.this.startAsync((boolean) head.argument);
                        break;

                    case 3:
                        CaptureManager.this.stopAsync((boolean) head.argument, false);
                        break;

                    case 4:
                        Logger.log(Log.DEBUG, "MELVOFEN!", "CM.releaseAsync()");
                        // Clearing initialized first makes a later START fail with
                        // CAMERA_NOT_INITIALIZED until initialize runs again.
                        CaptureManager.this.initialized = false;
                        if (CaptureManager.this.capturing) {
                            // While capturing, the release is handed to a forced stop with release
                            // true; the return leaves the head in place.
                            CaptureManager.this.stopAsync(true, true);
                            return;
                        }

                        // Not capturing, so release right away
                        CaptureManager.this.workerHandler.post(
                                () -> CaptureManager.this.releaseAsyncEnd());
                        break;

                    case 5:
                        CaptureManager.this.pause();
                        break;

                    case 6:
                        CaptureManager.this.resume((boolean) head.argument);
                        break;

                    case 1:
                        CaptureManager.this.switchCamera();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
