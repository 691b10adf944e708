package app.device.monitor;

import app.devicestate.MarkerInfo;

import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Invoked with a position; replaces the marker stored under that position with the given marker,
 * then passes the position on to the owning adapter.
 */
public final class ReplaceItemLambda extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final MarkerAdapter adapter;
    public final Object payload;
    public final MarkerInfo marker;

    public ReplaceItemLambda(MarkerAdapter markerAdapter, MarkerInfo markerInfo, Object obj) {
        super(1);
        this.adapter = markerAdapter;
        this.marker = markerInfo;
        this.payload = obj;
    }

    @Override
    public Object invoke(Object o) {
        int position = ((Number) o).intValue();
        androidx.collection.SimpleArrayMap markerMap = this.adapter.markerMap;
        Integer key = position;
        Map map = this.adapter.markerMap;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(map, "$this$getValue");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(map, "$this$getOrImplicitDefault");
        // Same lookup as Map.getValue: a missing key is an error
        Object oldValue;
        oldValue = kotlin.collections.MapsKt.getValue(map, key);
        // Swaps in the marker only while the key still maps to the value just read; a missing key
        // has already thrown, leaving the map untouched.
        markerMap.replace(key, oldValue, this.marker);
        // Runs only after the map update, with a count of 1 for the single position.
        this.adapter.notifyItemRangeChanged(position, 1, this.payload);
        return kotlin.Unit.INSTANCE;
    }
}
