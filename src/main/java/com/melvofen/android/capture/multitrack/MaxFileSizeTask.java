package com.melvofen.android.capture.multitrack;

import com.melvofen.android.robot.MuteEventTracker;
import com.melvofen.android.utils.Logger;

import app.capture.event.CaptureEvent;
import app.device.monitor.DeviceEventHandler;
import recording.RecordingStatus;
import app.capture2.RecordingTimer;
import app.capture.status.ErrorCode;
import app.capture.status.EventType;

/**
 * Runs when the maximum file size is reached: reports it, resets the timer, detaches the mute
 * listener and dispatches STOPPED with the size-limit flag.
 */
public class MaxFileSizeTask implements Runnable {
    public final MultitrackRecorderImpl owner;

    public MaxFileSizeTask(MultitrackRecorderImpl owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Logger.log(5, "MELVOFEN!", "MTRcheckCodecsAreStopped(): listeners.onInfo(MAX_FILESIZE_REACHED)...");
        // The owner's listener must be an InfoListener, or this throws ClassCastException.
        CaptureManager.InfoListener infoListener = (CaptureManager.InfoListener) this.owner.listener;
        Logger.log(3, "MELVOFEN!", "CM: onInfoListener: MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED");
        CaptureManager.reportInfo(infoListener.manager, ErrorCode.MAX_FILE_SIZE_REACHED);
        infoListener.manager.recording = false;
        RecordingTimer timer = infoListener.manager.timer;
        // The timer is zeroed and its queued messages are dropped, so no tick follows the stop.
        timer.elapsedTime = 0L;
        timer.startTime = 0L;
        timer.running = false;
        timer.handler.removeMessages(100);
        MuteEventTracker muteTracker = DeviceEventHandler.muteTracker;
        MuteEventTracker.Listener muteListener = infoListener.manager.muteListener;
        // Detached so mute events no longer reach this manager after the stop.
        muteTracker.listeners.remove(muteListener);
        CaptureManager manager = infoListener.manager;
        manager.dispatchEvent(new CaptureEvent(EventType.STOPPED, null,
                new RecordingStatus.Stopped(((MultitrackRecorderImpl) manager.recorder).output, true)));
    }
}
