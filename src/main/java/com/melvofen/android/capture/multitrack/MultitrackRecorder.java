/*
 * Declares what a multitrack recorder offers: init with a channel count, handler and state
 * callback; queueing and reading samples per channel; stop and release; TrackToken receives
 * sample-count notifications.
 */
package com.melvofen.android.capture.multitrack;

import android.os.Handler;

import app.events2.IntListener;
import app.events2.StateListener;

public interface MultitrackRecorder {
    public interface TrackToken {
        void updateNotification(int samplesNum);
    }

    void setCallback(IntListener listener);

    void release();

    int[] getChannels();

    void queueSamples(int channel, TrackToken token, long presentationTimeUs);

    int readSamples(short[][] buffers, int[] channels, int numberOfSamples);

    void init(int numberOfChannels, Handler handler, StateListener callback, boolean setParameters);

    void stop();

    boolean isRecording();
}
