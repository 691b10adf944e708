/*
 * Runnable that, when run, passes the stored sample count to the track token's updateNotification,
 * so that call can be posted and run later on another thread.
 */
package com.melvofen.android.capture.multitrack;

public class NotificationUpdater
            implements Runnable {

        public final MultitrackRecorder.TrackToken eventListener;
        public final int samplesNum;

        public NotificationUpdater(AudioSourcesManager sourcesManager, MultitrackRecorder.TrackToken listener, int samplesNum) {

            eventListener = listener;
            this.samplesNum = samplesNum;
        }

        @Override
        public void run() {

            eventListener.updateNotification(samplesNum);
        }
    }
