/*
 * RecyclerView adapter that shows one row per MarkerColor value and marks the row equal to
 * selectedColor as selected. Each holder gets a ColorSelectionCallback bound to this adapter, so a
 * row click writes selectedColor here and triggers a full rebind of all rows.
 */
package priteto;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melvofen.android.swivlconnect.device.MarkerColor;

import java.util.List;

public final class MarkerColorAdapter extends RecyclerView.Adapter {

    public MarkerColor selectedColor;
    /**
     * Filled once from MarkerColor.values(), so the row order follows the constant declaration
     * order.
     */
    public List<? extends MarkerColor> colors = kotlin.collections.ArraysKt.toList(MarkerColor.values());
    public boolean firstBind = true;

    @Override
    public int getItemCount() {
        return this.colors.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ColorSelectionCallback callback = new ColorSelectionCallback(this);
        return new MarkerColorViewHolder(inflater, parent, callback);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MarkerColorViewHolder holder = (MarkerColorViewHolder) viewHolder;
        MarkerColor color = colors.get(position);
        // Enum constants compare by reference; while selectedColor is null, no row is selected.
        boolean selected = color == selectedColor;
        holder.selectedColor = color;
        holder.colorSelector.setMarkerColor(color);
        View colorSelector = holder.colorSelector;
        colorSelector.setSelected(selected);
    }

}
