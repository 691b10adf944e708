package app.device.monitor;

import app.devicestate.MarkerInfo;

import com.melvofen.android.robot.RobotEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Given the mapped adapter position of a marker already shown, stores the marker there and
 * refreshes only that row with the event as payload, so the adapter's partial bind runs.
 */
public final class RobotTask2 extends Lambda implements Function1 {
    public final MarkerAdapter adapter;
    public final MarkerInfo marker;
    public final RobotEvent event;

    @Override
    public Object invoke(Object value) {
        int index = ((Number) value).intValue();
        adapter.markerMap.put(index, marker);
        adapter.notifyItemChanged(index, event);
        return Unit.INSTANCE;
    }

    public RobotTask2(MarkerAdapter adapter, MarkerInfo marker, RobotEvent event) {
        super(1);
        this.adapter = adapter;
        this.marker = marker;
        this.event = event;
    }
}
