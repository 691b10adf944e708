/*
 * Opens marker settings for the primary marker when the row's captured DeviceInfo is both outdated
 * and connected. The click scans the markers value in DeviceStateStore for the first entry with
 * isPrimary set. It passes that entry's index to AboutFragment's showMarkerSettings accessor, or
 * -1 when the list is null or holds no primary marker.
 */
package app.settings;

import android.view.View;

import java.util.Iterator;
import java.util.List;

import app.devicestate.DeviceStateStore;
import app.devicestate.MarkerInfo;

import com.melvofen.android.utils.DeviceInfo;

public final class PrimaryMarkerClickListener implements View.OnClickListener {
    public final AboutFragment fragment;
    public final DeviceInfo viewModel;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Iterable<MarkerInfo> markers = (List<MarkerInfo>) DeviceStateStore.getInstance().markers.getValue();
        Object obj = null;
        if (markers != null) {
            Iterator<MarkerInfo> iterator = markers.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                MarkerInfo next = iterator.next();
                if (next.isPrimary) {
                    obj = next;
                    break;
                }
            }
        }
        MarkerInfo markerInfo = (MarkerInfo) obj;
        // -1 stands for no primary marker found; the lookup runs even when the check below then
        // fails.
        int index = markerInfo != null ? markerInfo.index : -1;
        if (this.viewModel.isOutdated && this.viewModel.isConnected) {
            AboutFragment.access$showMarkerSettings(this.fragment, index);
        }
    }

    public PrimaryMarkerClickListener(AboutFragment aboutFragment, DeviceInfo deviceInfo) {
        this.fragment = aboutFragment;
        this.viewModel = deviceInfo;
    }
}
