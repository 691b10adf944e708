/*
 * Handles the dock tap by flagging an update in progress and asking the device state store to make
 * the selected marker primary.
 */
package app.marker;

import android.view.View;

import app.devicestate.DeviceStateStore;
import app.devicestate.MarkerInfo;

public final class MarkerDockClickListener implements View.OnClickListener {
    public final MarkerSettingsFragment fragment;

    public MarkerDockClickListener(MarkerSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.setUpdateInProgress(true);
        MarkerSettingsViewModel viewModel = fragment.getViewModel();
        MarkerInfo currentMarker = viewModel.findSelectedMarker();
        // The store is only asked when the marker is not already primary, and a selected index
        // with no matching marker in the list still sends the request.
        if (currentMarker == null || !currentMarker.isPrimary) {
            Integer selectedIndex = viewModel.selectedIndex;
            if (selectedIndex != null) {
                DeviceStateStore.getInstance().setPrimaryMarker(selectedIndex);
            }
        }
    }
}
