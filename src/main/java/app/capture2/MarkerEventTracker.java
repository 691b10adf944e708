package app.capture2;

import androidx.annotation.NonNull;

import device.events.DeviceEvent;
import device.events.DeviceEventListener;

import device.protocol.Marker;

import com.melvofen.android.swivlconnect.device.MarkerColor;
import com.melvofen.android.swivlconnect.device.MelvofenDevice;

import app.metadata.AudioChannelRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Events are being added, and tracked for further usage
 */
public class MarkerEventTracker implements DeviceEventListener {

    public static final DeviceEvent[] trackedMarkers = {DeviceEvent.MARKER_COLOR, DeviceEvent.MARKER_CONNECT, DeviceEvent.MARKER_AUDIO_CHANNEL};

    /**
     * Last color seen per marker name; a later color replaces the earlier one.
     */
    public final Map<String, MarkerColor> devicesByKey = new HashMap<>();
    /**
     * Per-channel event lists in start order; only the last entry is ever checked or ended.
     */
    public final Map<Integer, List<AudioChannelRange>> eventsByChannel = new HashMap<>();

    /**
     * Event times are milliseconds relative to startTime.
     */
    public long startTime;
    public boolean active = false;

    /**
     * Creates and stores an empty list on first use, so this never returns null and additions stay
     * in the map.
     */
    @NonNull
    public final List<AudioChannelRange> eventsFor(int channel) {
        List<AudioChannelRange> events = eventsByChannel.get(channel);
        if (events == null) {
            events = new ArrayList<>();
            eventsByChannel.put(channel, events);
        }
        return events;
    }

    /**
     * Channels 0 to 7 are accepted; events on any other channel are dropped.
     */
    public final boolean isValidChannel(int channel) {
        return channel >= 0 && channel < 8;
    }

    /**
     * Only the channel's last event can be ended, and only while it is unfinished; earlier entries
     * are left alone.
     */
    public final void endEvent(Marker marker, int channel, boolean exact) {
        if (!isValidChannel(channel))
            return;
        List<AudioChannelRange> events = eventsFor(channel);
        AudioChannelRange lastEvent = events.isEmpty() ? null : events.get(events.size() - 1);
        if (lastEvent != null && !lastEvent.isFinished()) {
            // exact: end only this marker's event, otherwise end only another marker's event
            if (!lastEvent.markerName.equals(marker.name) ^ exact)
                lastEvent.endTime = System.currentTimeMillis() - startTime;
        }
    }

    public final void beginEvent(Marker marker, long eventStart) {
        // The channel comes from marker.unusedCount.
        int channel = marker.unusedCount;

        if (!isValidChannel(channel))
            return;

        List<AudioChannelRange> events = eventsFor(channel);
        // check if last event is the same as recorded marker and if it is still not over - to avoid spamming events
        AudioChannelRange lastEvent = events.isEmpty() ? null : events.get(events.size() - 1);
        if (lastEvent != null) {
            if (lastEvent.markerName.equals(marker.name) && !lastEvent.isFinished())
                return;
        }
        events.add(new AudioChannelRange(marker, eventStart));
    }

    @Override
    public void onEvent(MelvofenDevice dev, DeviceEvent evt, Object p, Object arg) {

        // Everything is ignored while active is false.
        if (!active) {
            return;
        }

        // p must be a Marker for every event kind, or this cast throws.
        Marker marker = (Marker) p;

        switch (evt) {
            case MARKER_COLOR:
                // remember the marker's color
                if (isValidChannel(marker.unusedCount)) {
                    devicesByKey.put(marker.name, marker.color);
                }
                break;
            case MARKER_CONNECT:
                // arg must be a non-null Boolean here; unboxing throws otherwise.
                if ((boolean) arg)
                    // marker reconnected, lets assume its active
                    beginEvent(marker, System.currentTimeMillis() - startTime);
                else
                    // marker disconnected, its over
                    endEvent(marker, marker.unusedCount, true);
                break;
            case MARKER_AUDIO_CHANNEL:
                // marker changed channel: end its event on the old channel and other markers' events on the new one, then start a new one
                endEvent(marker, (int) arg, true);
                endEvent(marker, marker.unusedCount, false);
                beginEvent(marker, System.currentTimeMillis() - startTime);
                break;
        }
    }
}
