/*
 * Run by MarkerAdapter.invokeAt with the adapter position for one list entry; it stores the marker
 * at that position and tells the adapter a row changed.
 */
package app.device.monitor;

import app.devicestate.MarkerInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class MarkerPositionCallback extends Lambda implements Function1 {
    public final MarkerAdapter adapter;
    public final MarkerInfo marker;
    public final int position;

    @Override
    public Object invoke(Object value) {
        int index = ((Number) value).intValue();
        adapter.markerMap.put(index, marker);
        // For list index 0 with a non-primary marker the next row is refreshed: index 0 maps to
        // position 2, so row 3 is notified.
        int changed = position == 0 && !marker.isPrimary ? index + 1 : index;
        adapter.notifyItemChanged(changed);
        return Unit.INSTANCE;
    }

    public MarkerPositionCallback(MarkerAdapter adapter, MarkerInfo marker, int position) {
        super(1);
        this.adapter = adapter;
        this.marker = marker;
        this.position = position;
    }
}
