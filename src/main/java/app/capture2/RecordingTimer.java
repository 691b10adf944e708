/*
 * Each message 100 recomputes the elapsed time, stores it, passes it to the listener if one is set
 * and sends the next message 100, so after the first one the timer keeps ticking.
 */
package app.capture2;

import android.os.Message;

import app.events2.EventSubscriber2;

import app.handlers.MessageHandler;

import java.util.ArrayList;

/**
 * Timer which reports the elapsed recording time, without pauses, to its listener about once a second.
 */
public class RecordingTimer extends MessageHandler {
    public long startTime;
    public long pauseStartTime;
    public long elapsedTime = 0;
    public EventSubscriber2 listener;

    public boolean paused = false;
    public final ArrayList<Long> pauseIntervals = new ArrayList<>();
    public long lastPauseEnd = 0;

    public RecordingTimer() {
        super(false, 1);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 100) {
            long newTime = System.currentTimeMillis() - startTime;
            long currentTime = System.currentTimeMillis();

            // Sums the finished pauses: with pauses of 2000 and 1500 ms and 10000 ms since
            // startTime, the reported time is 6500.
            long totalPauseInterval = 0;
            for (Long pauseInterval : pauseIntervals) {
                // update total pause interval
                totalPauseInterval += pauseInterval;
            }

            // An open pause counts up to now, so while paused the reported value stays flat.
            if (paused) {
                totalPauseInterval += currentTime - pauseStartTime;
            } else if (currentTime < lastPauseEnd) {
                totalPauseInterval -= lastPauseEnd - currentTime;
            }

            newTime -= totalPauseInterval;
            elapsedTime = newTime;

            if (listener != null)
                listener.onTime(newTime);

            // Waits until the next whole second of elapsed time: at 2350 ms the delay is 650 ms,
            // so ticks land near 3000, 4000 and so on.
            handler.sendEmptyMessageDelayed(100, 1000 - (newTime % 1000));
        }
    }
}
