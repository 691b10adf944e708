/*
 * Lists markers as rows showing role, firmware, battery, a color image and an update notice. Each
 * MarkerViewHolder keeps a copy of the marker it last showed. onBindViewHolder rewrites a field
 * only when the new marker differs from that copy, then replaces the copy. Row taps reach
 * onItemClick with the marker's own index rather than its list position.
 */
package app.device.monitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.devicestate.MarkerInfo;

import com.melvofen.android.R;
import com.melvofen.android.swivlconnect.device.MarkerColor;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Objects;

public final class MarkerListAdapter extends RecyclerView.Adapter {
    /**
     * Filled in place by callers; this class sends no change notifications, so RecyclerView has to
     * be told of edits separately.
     */
    public final ArrayList<MarkerInfo> markers;
    public final Function1<Integer, Unit> onItemClick;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_marker, parent, false);
        return new MarkerViewHolder(view, this.onItemClick);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MarkerViewHolder holder = (MarkerViewHolder) viewHolder;
        Context context = holder.itemView.getContext();
        MarkerInfo marker = markers.get(position);
        // Without a context nothing is bound and the copy is left unchanged.
        if (context != null) {
            // only views whose data changed since the last bind are updated
            if (holder.boundMarker == null || marker.isPrimary != holder.boundMarker.isPrimary) {
                holder.titleText.setText(context.getResources().getString(marker.isPrimary ? R.string.primary : R.string.secondary));
            }

            if (!Objects.equals(marker.fwVersionStr, holder.boundMarker != null ? holder.boundMarker.fwVersionStr : null)) {
                String firmware = marker.fwVersionStr;
                String firmwareLabel = null;
                // A null firmware string clears the text; otherwise the formatted string is
                // wrapped in parentheses.
                if (firmware != null) {
                    String format = context.getString(R.string.fm, firmware);
                    firmwareLabel = new StringBuilder().append('(').append(String.format(format)).append(')').toString();
                }

                holder.firmwareText.setText(firmwareLabel);
            }

            if (!Objects.equals(marker.batteryLevel, holder.boundMarker != null ? holder.boundMarker.batteryLevel : null)) {
                Integer batteryLevel = marker.batteryLevel;
                // An unknown battery level draws as 0; the text takes the color and level the
                // battery view settles on, scaled by 100 and truncated to an int.
                holder.batteryView.setBatteryLevel(batteryLevel != null ? batteryLevel.intValue() : 0, marker.isCharging);
                holder.batteryText.setTextColor(holder.batteryView.getColor());
                String format = context.getString(R.string.battery_level_placeholder);
                holder.batteryText.setText(String.format(format, (int) (holder.batteryView.getLevel() * 100)));
            }

            // Enum constants compare by identity, so != detects a color change.
            if (marker.color != (holder.boundMarker != null ? holder.boundMarker.color : null)) {
                int drawableId = R.drawable.img_marker_black;
                MarkerColor color = marker.color;
                if (color != null) {
                    // Ordinals 1 to 5 pick a colored image; ordinal 0, any higher ordinal, or a
                    // null color keeps the black one.
                    switch (color.ordinal()) {
                        case 1:
                            drawableId = R.drawable.img_marker_blue;
                            break;
                        case 2:
                            drawableId = R.drawable.img_marker_orange;
                            break;
                        case 3:
                            drawableId = R.drawable.img_marker_red;
                            break;
                        case 4:
                            drawableId = R.drawable.img_marker_purple;
                            break;
                        case 5:
                            drawableId = R.drawable.img_marker_green;
                    }
                }

                holder.markerImage.setImageDrawable(ContextCompat.getDrawable(context, drawableId));
            }

            // Visibility is set on every bind, not only on change.
            holder.updateAvailableText.setVisibility(!marker.fwOutdated ? View.GONE : View.VISIBLE);
            // A new MarkerInfo built from the current values is stored rather than the list's
            // object, so later comparisons see the values shown now.
            holder.boundMarker = new MarkerInfo(marker.ipui, marker.index, marker.isActive, marker.isPrimary,
                    marker.isExternalMic, marker.isCharging, marker.color, marker.audioLevel, marker.batteryLevel,
                    marker.fwOutdated, marker.fwVersionStr, marker.generation);
        }

    }

    public MarkerListAdapter(Function1<? super Integer, Unit> onItemClick) {
        // The cast only narrows the generic type; each holder gets this same callback.
        this.onItemClick = (Function1<Integer, Unit>) onItemClick;
        this.markers = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return markers.size();
    }
}
