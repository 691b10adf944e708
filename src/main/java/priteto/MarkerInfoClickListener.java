/*
 * Click listener for the marker settings popup. When the popup currently holds a marker, it passes
 * that marker's index to the popup's onChangeColorClick callback. Nothing happens if there is no
 * current marker or no callback is set.
 */
package priteto;

import android.view.View;

import com.melvofen.android.capture.mm.MarkerSettingsPopupView;

import device.protocol.Marker;

public final class MarkerInfoClickListener implements View.OnClickListener {

    public final MarkerSettingsPopupView popupView;

    public MarkerInfoClickListener(MarkerSettingsPopupView view) {
        this.popupView = view;
    }

    @Override
    public final void onClick(View view) {
        MarkerSettingsPopupView settingsView = popupView;
        int defaultValue = MarkerSettingsPopupView.DEFAULT_VALUE;
        Marker currentMarker = settingsView.getCurrentMarker();
        if (currentMarker != null) {
            kotlin.jvm.functions.Function1 onChangeColorClick = settingsView.onChangeColorClick;
            if (onChangeColorClick != null) {
                onChangeColorClick.invoke(currentMarker.index);
            }
        }

    }
}
