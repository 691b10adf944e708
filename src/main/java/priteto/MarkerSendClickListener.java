/*
 * Click handler that first hides the fragment's color panel. Then, if the fragment's color adapter
 * has a selected color and a camera index is selected, it writes that color to that marker through
 * DeviceStateStore. The panel is hidden even when nothing is sent.
 */
package priteto;

import android.view.View;

import com.melvofen.android.swivlconnect.device.MarkerColor;

import app.devicestate.DeviceStateStore;

import java.util.Objects;

public final class MarkerSendClickListener implements View.OnClickListener {
    public final PriteToFragment fragment;

    public MarkerSendClickListener(PriteToFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        PriteToFragment priteToFragment = fragment;
        priteToFragment.setColorPanelShown(false);
        MarkerColorAdapter colorAdapter = priteToFragment.getPriteToChangeColorAdapter();
        if (colorAdapter != null) {
            MarkerColor color = colorAdapter.selectedColor;
            if (color != null) {
                Number markerId = priteToFragment.getSelectedCameraIndex();
                if (markerId != null) {
                    int id = markerId.intValue();
                    Objects.requireNonNull(priteToFragment.getColorViewModel());
                    DeviceStateStore.getInstance().setMarkerColor(id, color);
                }
            }
        }

    }
}
