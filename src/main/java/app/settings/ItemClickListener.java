/*
 * Row click handler that hands the bound device entry to the callback of the holder's outer
 * adapter.
 */
package app.settings;

import android.view.View;

import com.melvofen.android.utils.DeviceInfo;

public final class ItemClickListener implements View.OnClickListener {
    public final SettingsAdapter.ViewHolder viewHolder;
    public final DeviceInfo item;

    public ItemClickListener(SettingsAdapter.ViewHolder viewHolder, DeviceInfo item) {
        this.viewHolder = viewHolder;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        DeviceInfo item = this.item;
        // Only connected, outdated entries react; these are the same rows where the adapter shows
        // the arrow.
        if (item.isOutdated && item.isConnected) {
            viewHolder.outer.onItemClick.invoke(item);
        }
    }
}
