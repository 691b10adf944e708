/*
 * Seek bar listener for the marker settings popup that applies the mic level only when the user
 * lifts their finger. Intermediate progress changes are ignored, so one drag leads to a single
 * applyMarkerLevel call.
 */
package priteto;

import android.widget.SeekBar;

import com.melvofen.android.capture.mm.MarkerSettingsPopupView;

public final class MarkerLevelSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final MarkerSettingsPopupView popupView;

    public MarkerLevelSeekListener(MarkerSettingsPopupView view) {
        this.popupView = view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        MarkerSettingsPopupView.applyMarkerLevel(popupView);
    }

}
