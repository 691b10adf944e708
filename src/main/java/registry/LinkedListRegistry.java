package registry;

import app.capture.status.EventType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Subscriber sets indexed by EventType ordinal, one set per event type, in subscription order.
 */
public final class LinkedListRegistry {
    public final List<Set> subscriberSets;

    /**
     * @param capacity initial capacity of each set
     */
    public LinkedListRegistry(int capacity) {
        EventType[] types = EventType.values();
        subscriberSets = new ArrayList<>(types.length);
        for (int i = 0; i < types.length; i++) {
            subscriberSets.add(new LinkedHashSet<>(capacity));
        }
    }
}
