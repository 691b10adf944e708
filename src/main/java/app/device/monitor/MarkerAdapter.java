/*
 * Backs a RecyclerView of five marker rows. markerMap holds the MarkerInfo for each adapter
 * position and is filled by RobotListFragment and MarkerPositionCallback, while positionIndex
 * fixes which adapter position each incoming list index goes to. Rows bind through data binding. A
 * partial rebind with a payload updates only for battery or audio level events. Recycled rows are
 * reset so no stale battery state shows.
 */
package app.device.monitor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.BatteryBinding;
import app.devicestate.MarkerInfo;

import com.melvofen.android.R;
import com.melvofen.android.robot.RobotEvent;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.List;
import java.util.Map;

public final class MarkerAdapter extends RecyclerView.Adapter {
    /**
     * Keyed by adapter position, not list index; an absent or colorless entry leaves its row
     * unbound.
     */
    public androidx.collection.ArrayMap<Integer, MarkerInfo> markerMap;
    public final Map<Integer, Integer> positionIndex;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewDataBinding inflated = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_robot_marker, parent, false);
        BatteryBinding markerBinding = (BatteryBinding) inflated;

        return new BindingHolder(markerBinding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BindingHolder bindingHolder = (BindingHolder) holder;
        MarkerInfo marker = this.getMarker(position);
        if (marker != null) {
            BatteryBinding binding = bindingHolder.binding;
            binding.setState(marker);
            binding.executePendingBindings();
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        BindingHolder vh = (BindingHolder) holder;
        MarkerInfo marker = this.getMarker(position);
        if (marker != null) {
            // A non-empty payload list with a marker present takes the partial path; otherwise the
            // full bind below runs.
            MarkerInfo item = !payloads.isEmpty() ? marker : null;

            if (item != null) {
                // Only the first payload is checked; any other event leaves the row as it is.
                if (payloads.get(0) != RobotEvent.BATTERY_LEVEL_CHANGE && payloads.get(0) != RobotEvent.AUDIO_LEVEL_CHANGE) {
                    return;
                }

                BatteryBinding binding = vh.binding;
                binding.setState(item);
                binding.executePendingBindings();
                return;
            }
        }

        this.onBindViewHolder(vh, position);
    }

    // markers without a color are not shown
    public final MarkerInfo getMarker(int position) {
        MarkerInfo marker = this.markerMap.get(position);
        if (marker != null && marker.color != null) {
            return marker;
        } else {
            return null;
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        BindingHolder bindingHolder = (BindingHolder) holder;

        BatteryBinding binding = bindingHolder.binding;
        // Level 0 and a hidden battery view are the blank state a row keeps until a marker binds
        // to it.
        binding.imageView.setImageLevel(0);

        FrameLayout batteryView = binding.batteryView;
        batteryView.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        // Always five, the size of the fixed table, whatever the number of markers; rows without a
        // marker stay unbound.
        return positionIndex.size();
    }

    public final void invokeAt(int position, Function1<? super Integer, Unit> callback) {
        // Translates a list index to its adapter position; an index outside 0 to 4 has no entry,
        // and the callback is then skipped.
        Integer index = this.positionIndex.get(position);
        if (index != null) {
            callback.invoke(index);
        }

    }

    public MarkerAdapter(androidx.collection.ArrayMap markerMap, int defaults) {
        androidx.collection.ArrayMap<Integer, MarkerInfo> items;
        // Bit 1 of defaults replaces the passed map with a new empty one, as RobotListFragment
        // does with (null, 1).
        if ((defaults & 1) != 0) {
            items = new androidx.collection.ArrayMap<>();
        } else {
            items = markerMap;
        }
        this.markerMap = items;

        // list index -> adapter position
        Pair[] pairs = new Pair[]{
                new Pair<>(3, 0),
                new Pair<>(1, 1),
                new Pair<>(0, 2),
                new Pair<>(2, 3),
                new Pair<>(4, 4)
        };

        // Resulting table: list index 0 → row 2, 1 → 1, 2 → 3, 3 → 0, 4 → 4.
        this.positionIndex = kotlin.collections.MapsKt.mapOf(pairs);
    }

    public static final class BindingHolder extends RecyclerView.ViewHolder {
        public final BatteryBinding binding;

        public BindingHolder(BatteryBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }


}
