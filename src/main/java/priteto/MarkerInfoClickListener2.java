/*
 * Click listener for the marker settings popup. When the popup currently holds a marker, it passes
 * that marker's index to the popup's onUseAsPrimaryClick callback. Nothing happens if there is no
 * current marker or no callback is set.
 */
package priteto;

import android.view.View;

import com.melvofen.android.capture.mm.MarkerSettingsPopupView;

import device.protocol.Marker;

public final class MarkerInfoClickListener2 implements View.OnClickListener {

    public final MarkerSettingsPopupView popupView;

    public MarkerInfoClickListener2(MarkerSettingsPopupView view) {
        this.popupView = view;
    }

    @Override
    public final void onClick(View view) {
        MarkerSettingsPopupView settingsView = popupView;
        int defaultValue = MarkerSettingsPopupView.DEFAULT_VALUE;
        Marker currentMarker = settingsView.getCurrentMarker();
        if (currentMarker != null) {
            kotlin.jvm.functions.Function1 onUseAsPrimaryClick = settingsView.onUseAsPrimaryClick;
            if (onUseAsPrimaryClick != null) {
                onUseAsPrimaryClick.invoke(currentMarker.index);
            }
        }

    }
}
