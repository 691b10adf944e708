package com.melvofen.android.capture;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import app.capture2.RecordingTimer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The recording time the capture screen shows: wall time since the start less the pauses. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RecordingTimerTest {

    private static long tick(RecordingTimer timer) {
        List<Long> told = new ArrayList<>();
        timer.listener = told::add;
        timer.handleMessage(Message.obtain(timer.handler, 100));
        timer.handler.removeMessages(100);
        return told.get(0);
    }

    /** Finished pauses are left out, an open pause freezes the time, and a resume's delay is not yet counted. */
    @Test
    public void elapsedTimeLeavesOutPauses() {
        RecordingTimer timer = new RecordingTimer();
        long now = System.currentTimeMillis();
        timer.startTime = now - 10_000;
        timer.pauseIntervals.add(3_000L);
        assertEquals(7_000, tick(timer), 50);

        timer.paused = true;
        timer.pauseStartTime = now - 2_000;
        assertEquals("open pause counts up to now", 5_000, tick(timer), 50);

        timer.paused = false;
        timer.lastPauseEnd = System.currentTimeMillis() + 500;
        assertEquals("inside the resume delay", 7_500, tick(timer), 50);
    }
}
