package com.melvofen.android.capture;

import static com.melvofen.android.Phone.micTicks;
import static com.melvofen.android.Phone.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;

import com.melvofen.android.capture.multitrack.AudioSourcesManager;
import com.melvofen.android.capture.ui.CaptureActivityTest;

import app.capture.internal.AudioCapture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The capture screen's mic: started, stopped (its AudioRecord released) and started again. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MicStatesTest {

    private final CaptureActivityTest phone = new CaptureActivityTest();

    @Before
    public void phone() {
        phone.phone();
    }

    @After
    public void leave() {
        phone.leave();
    }

    @Test
    public void stopReleasesAndStartRecordsAgain() {
        phone.openFromHome();
        micTicks(2);
        AudioCapture mic = AudioCapture.InstanceHolder.INSTANCE;
        assertTrue("started with the screen", mic.mStarted);
        assertNotNull(mic.mAudioRecord);

        mic.stop(false);
        settle();
        assertFalse(mic.mStarted);
        assertNull("released", mic.mAudioRecord);

        mic.start();
        settle();
        assertTrue("started again after a stop", mic.mStarted);
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, mic.mAudioRecord.getRecordingState());
    }

    /** A stop that comes while the mic's start is still queued cancels that start: the mic stays stopped. */
    @Test
    public void stopWhileStartIsQueuedKeepsMicStopped() {
        phone.openFromHome();
        micTicks(2);
        AudioCapture mic = AudioCapture.InstanceHolder.INSTANCE;
        mic.stop(false);
        settle();
        shadowOf(mic.mStartStopThread.getLooper()).pause();
        mic.start();
        mic.stop(false);
        shadowOf(mic.mStartStopThread.getLooper()).unPause();
        settle();
        assertFalse("stopped", mic.mStarted);
        assertNull("no recorder left", mic.mAudioRecord);
    }

    /** Capture set up again (a new quality): the old session's mic stop, ending after the new init, leaves the new mic recording. */
    @Test
    public void stopEndingAfterNewInitLeavesMicRecording() {
        phone.openFromHome();
        micTicks(2);
        AudioSourcesManager sources = AudioSourcesManager.InstanceHolder.INSTANCE;
        AudioCapture mic = AudioCapture.InstanceHolder.INSTANCE;
        shadowOf(sources.workThread.getLooper()).pause();
        shadowOf(mic.mStartStopThread.getLooper()).pause();
        sources.release();
        sources.init(48000, sources.callbackHandler, sources.audioMapListener, false);
        // the mic thread ends the stop before the work thread takes the new init
        shadowOf(mic.mStartStopThread.getLooper()).unPause();
        shadowOf(mic.mStartStopThread.getLooper()).idle();
        shadowOf(sources.workThread.getLooper()).unPause();
        settle();
        micTicks(2);
        assertTrue("record allowed", sources.isRecording());
    }
}
