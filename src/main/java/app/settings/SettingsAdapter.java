/*
 * RecyclerView adapter that draws device entries as grouped settings rows. Each bind sets the
 * title and a version line whose color depends on the connection. It shows either the icon or the
 * status text, and adds the update badge and arrow for connected outdated entries. It then picks
 * the divider and rounded background from the row's place in the list. Clicks go through
 * ItemClickListener to the callback held here.
 */
package app.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvofen.android.R;
import com.melvofen.android.utils.DeviceInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.List;

public final class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    /**
     * Called with a row's entry when a connected, outdated row is clicked.
     */
    public final Function1<DeviceInfo, Unit> onItemClick;
    /**
     * Read on every bind and count, so sizes and positions come from whatever list this field
     * holds at that moment.
     */
    public List<DeviceInfo> items;

    public SettingsAdapter(Context context, List<DeviceInfo> items, Function1<? super DeviceInfo, Unit> onItemClick) {
        this.context = context;
        // Unchecked cast that narrows the wildcard type; the function is stored as given.
        this.onItemClick = (Function1<DeviceInfo, Unit>) onItemClick;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        DeviceInfo item = holder.outer.items.get(position);
        holder.titleView.setText(item.name);
        TextView versionView = holder.versionView;
        String fwVersionAsString = item.fwVersionAsString;
        // The version line is hidden when the string is null or empty.
        versionView.setVisibility(fwVersionAsString != null && fwVersionAsString.length() > 0 ? View.VISIBLE : View.GONE);
        versionView.setText(item.fwVersionAsString);

        int colorRes = item.isConnected ? R.color.text_color_grey : R.color.login_text_hint_color;
        holder.versionView.setTextColor(ContextCompat.getColor(holder.outer.context, colorRes));
        // Status text and icon are mutually exclusive: disconnected rows show the status,
        // connected rows show the icon.
        holder.statusView.setVisibility(!item.isConnected ? View.VISIBLE : View.GONE);
        holder.iconView.setVisibility(item.isConnected ? View.VISIBLE : View.GONE);
        holder.updatesView.setVisibility(item.isOutdated && item.isConnected ? View.VISIBLE : View.GONE);
        // The count text is set even when the badge is hidden.
        holder.updatesView.setText(String.valueOf(item.numOutdated));
        holder.arrowView.setVisibility(item.isOutdated && item.isConnected ? View.VISIBLE : View.GONE);
        Integer icon = item.icon;
        // A null icon leaves the image view's current drawable in place.
        if (icon != null) {
            holder.iconView.setImageDrawable(ContextCompat.getDrawable(holder.outer.context, icon.intValue()));
        }

        // A new listener per bind captures this row's current entry.
        holder.itemLayout.setOnClickListener(new ItemClickListener(holder, item));
        boolean isFirst = position == 0;
        // Example with three rows: position 0 gets the top background with a divider, position 1
        // plain white with a divider, and position 2 the bottom background without one.
        boolean isSingle = holder.outer.items.size() == 1;
        boolean isLast = position == holder.outer.items.size() - 1;
        // The single-row case is checked first because position 0 would otherwise also match the
        // top case.
        if (isSingle) {
            holder.dividerView.setVisibility(View.GONE);
            holder.itemLayout.setBackgroundResource(R.drawable.bg_share_item);
        } else if (isFirst) {
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.itemLayout.setBackgroundResource(R.drawable.bg_settings_item_top);
        } else if (isLast) {
            holder.dividerView.setVisibility(View.GONE);
            holder.itemLayout.setBackgroundResource(R.drawable.bg_settings_item_bottom);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.itemLayout.setBackgroundResource(android.R.color.white);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_settings_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the same position.
        return position;
    }

    /**
     * Inner class, so each holder keeps a reference to its adapter for the item list, context and
     * callback.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {
        public final ConstraintLayout itemLayout;
        public final TextView titleView;
        public final ImageView iconView;
        public final TextView statusView;
        public final TextView versionView;
        public final TextView updatesView;
        public final View dividerView;
        public final ImageView arrowView;
        final SettingsAdapter outer;

        public ViewHolder(View view) {
            super(view);
            this.outer = SettingsAdapter.this;
            // Child views are looked up once here, so binds avoid repeated findViewById calls.
            this.itemLayout = (ConstraintLayout) view.findViewById(R.id.cl_settings_item);
            this.titleView = (TextView) view.findViewById(R.id.title_settings_item);
            this.iconView = (ImageView) view.findViewById(R.id.icon_settings_item);
            this.statusView = (TextView) view.findViewById(R.id.status_settings_item);
            this.versionView = (TextView) view.findViewById(R.id.version_settings_item);
            this.updatesView = (TextView) view.findViewById(R.id.indicator_updates_item);
            this.dividerView = view.findViewById(R.id.divider);
            this.arrowView = (ImageView) view.findViewById(R.id.img_arrow);
        }
    }
}
