package app.device.monitor;

import app.devicestate.MarkerInfo;

import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Invoked with a position; replaces the marker stored under that position with value2, then passes
 * the position on to the owning adapter.
 */
public final class ReplaceItemLambda extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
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
    public Object invoke(Object o) {
        int position = ((Number) o).intValue();
        androidx.collection.SimpleArrayMap markerMap = this.state.markerMap;
        Integer key = position;
        Map map = this.state.markerMap;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(map, "$this$getValue");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(map, "$this$getOrImplicitDefault");
        // Same lookup as Map.getValue: a missing key is an error
        Object oldValue;
        oldValue = kotlin.collections.MapsKt.getValue(map, key);
        // Swaps in value2 only while the key still maps to the value just read; a missing key has
        // already thrown, leaving the map untouched.
        markerMap.replace(key, oldValue, this.value2);
        // Runs only after the map update, with a count of 1 for the single position.
        this.state.notifyItemRangeChanged(position, 1, this.value);
        return kotlin.Unit.INSTANCE;
    }
}
