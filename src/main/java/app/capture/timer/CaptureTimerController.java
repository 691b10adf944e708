/*
 * Shows a minute countdown in a TextView while capture runs. A dialog's choice arrives through
 * onTimeSelected, which resets the text to the chosen minutes and, only if the shared
 * CaptureManager is capturing, replaces any running CountdownTimer with a new one. The inner timer
 * writes MM:SS on each tick, blinks red and white in the final tenth and clears timerActive when
 * it ends; hiding the view cancels it.
 */
package app.capture.timer;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import app.dialog.CountDownTimerDialog;
import app.capture2.EventSource;

import com.melvofen.android.capture.multitrack.CaptureManager;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class CaptureTimerController implements CountDownTimerDialog.OnTimeSelectedListener {
    public final TextView timerText;
    /**
     * Set true as soon as a CountdownTimer is built, and set false only in onFinish.
     */
    public boolean timerActive;
    public CountdownTimer countdownTimer;
    public final EventSource captureManager;
    /**
     * Milliseconds between ticks, passed to every CountdownTimer.
     */
    public final int tickInterval;
    public int minutes;

    public CaptureTimerController(TextView timerText) {
        tickInterval = 1000;
        captureManager = CaptureManager.InstanceHolder.instance;
        this.timerText = timerText;
    }

    public final boolean isVisible() {
        return timerText.getVisibility() == View.VISIBLE;
    }

    public final void setVisible(boolean value) {
        timerText.setVisibility(value ? View.VISIBLE : View.GONE);
        // Hiding cancels the countdown so it stops rewriting the hidden view.
        if (!value && timerActive) {
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
        }
    }

    @Override
    public void onTimeSelected(int minutes) {
        this.minutes = minutes;
        timerText.setText(String.format(Locale.US, "%02d:00", minutes));
        timerText.setTextColor(Color.WHITE);

        setVisible(true);

        if (((CaptureManager) captureManager).capturing) {
            // Cancel the earlier timer first so it stops writing the same text.
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            countdownTimer = new CountdownTimer(TimeUnit.MINUTES.toMillis(this.minutes));
            countdownTimer.start();
        }
    }

    public final class CountdownTimer extends CountDownTimer {
        public final long totalMillis;

        public CountdownTimer(long millisInFuture) {
            super(millisInFuture, tickInterval);

            totalMillis = millisInFuture;
            timerActive = true;
        }

        @Override
        public void onFinish() {
            timerActive = false;
            timerText.setText("00:00");
            timerText.setTextColor(Color.WHITE);
        }

        @Override
        public void onTick(long millis) {
            // Seconds are what remains after whole minutes: 125000 ms gives 2 minutes and 125 −
            // 120 = 5 seconds, shown as 02:05.
            String time = String.format(
                    Locale.US,
                    "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millis),
                    TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
            );

            // blink between white and red during the last tenth of the countdown
            if (totalMillis / 10 > millis) {
                // Each tick flips the color, so the text alternates every second; for a 5-minute
                // timer this begins below 30000 ms.
                if (timerText.getCurrentTextColor() == Color.WHITE) {
                    timerText.setTextColor(Color.RED);
                } else {
                    timerText.setTextColor(Color.WHITE);
                }
            }
            timerText.setText(time);
        }
    }
}
