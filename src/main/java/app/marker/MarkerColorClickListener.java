/*
 * Handles a tap on a marker color swatch. Both hints are cleared first. Then, if the tapped view
 * is one of the fragment's selectors, its color is stored for the selected marker and the
 * fragment's selected color is refreshed.
 */
package app.marker;

import android.view.View;

import app.devicestate.DeviceStateStore;

import com.melvofen.android.ui.MarkerColorSelector;

public final class MarkerColorClickListener implements View.OnClickListener {
    public final MarkerSettingsFragment fragment;

    public MarkerColorClickListener(MarkerSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        fragment.setColorHintVisible(false);
        fragment.setMarkerRoleHintVisible(false);
        if (it instanceof MarkerColorSelector && fragment.selectors.contains(it)) {
            MarkerSettingsViewModel viewModel = fragment.getViewModel();
            Integer selectedIndex = viewModel.selectedIndex;
            // With no marker selected the color is not stored, yet the fragment still shows it as
            // the selected color.
            if (selectedIndex != null) {
                DeviceStateStore.getInstance().setMarkerColor(selectedIndex, ((MarkerColorSelector)it).getMarkerColor());
            }
            fragment.updateSelectedColor(((MarkerColorSelector)it).getMarkerColor());
        }
    }
}
