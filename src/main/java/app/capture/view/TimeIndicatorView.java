package app.capture.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.capture.event.CaptureEvent;
import app.capture.status.EventType;
import app.events2.EventSubscriber;
import app.events2.EventSubscriber2;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The capture screen's time text. While recording it shows the elapsed recording time, pauses
 * excluded, as HH:MM:SS; when idle the capture screen writes the available recording time into it.
 */
public class TimeIndicatorView extends AppCompatTextView implements EventSubscriber, EventSubscriber2 {

    public TimeIndicatorView(Context context) {
        super(context);
    }

    public TimeIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public EventType[] getSubscribedEventTypes() {
        return new EventType[]{EventType.STARTED};
    }

    @Override
    public void onEvent(CaptureEvent event) {
        // A new recording starts counting from zero.
        if (event.type == EventType.STARTED) {
            onTime(0L);
        }
    }

    @Override
    public void onTime(long time) {
        long hours = TimeUnit.MILLISECONDS.toHours(time);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(time) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(time) % 60;
        setText(String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds));
    }
}
