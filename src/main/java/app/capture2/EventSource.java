/*
 * Holds only Event, a start or stop record named by casting RecorderData.value to String and
 * stamped with wall-clock time when built.
 */
package app.capture2;

import recorder.RecorderData;

public interface EventSource {
    class Event {
        public final String name;
        public final boolean isStart;
        public final long timestamp;

        public Event(RecorderData data, boolean isStart) {
            this.name = (String) data.value;
            this.timestamp = System.currentTimeMillis();
            this.isStart = isStart;
        }
    }
}
