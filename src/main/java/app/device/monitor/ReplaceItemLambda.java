package app.device.monitor;

import app.devicestate.MarkerInfo;

import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Invoked with a position; replaces the marker stored under that position with value2, then passes
 * the position on to the owning adapter.
 */
public final class ReplaceItemLambda extends i9.h_2 implements h9.l_2 {
    public final MarkerAdapter state;
    public final Object value;
    public final MarkerInfo value2;

    public ReplaceItemLambda(MarkerAdapter markerAdapter, MarkerInfo markerInfo, Object obj) {
        super(1);
        this.state = markerAdapter;
        this.value2 = markerInfo;
        this.value = obj;
    }

    @Override
    public Object k(Object o) {
        int position = ((Number) o).intValue();
        g.h_2 markerMap = this.state.markerMap;
        Integer key = position;
        Map map = this.state.markerMap;
        g2.e_2.h(map, "$this$getValue");
        g2.e_2.h(map, "$this$getOrImplicitDefault");
        // Same lookup as Map.getValue: a missing key is an error
        Object oldValue;
        if (map instanceof y8.q_2) {
            oldValue = ((y8.q_2) map).a(key);
        } else {
            oldValue = map.get(key);
            if (oldValue == null && !map.containsKey(key)) {
                throw new NoSuchElementException("Key " + key + " is missing in the map.");
            }
        }
        // Swaps in value2 only while the key still maps to the value just read; a missing key has
        // already thrown, leaving the map untouched.
        markerMap.replace(key, oldValue, this.value2);
        // Runs only after the map update, with a count of 1 for the single position.
        this.state.a.d(position, 1, this.value);
        return x8.j_2.a;
    }
}
