/*
 * Takes a marker index, which must be a Number or the cast throws, dismisses the controller's
 * settings popup, then passes the index to MarkerPopupController.selectMarker.
 */
package priteto;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PopupDismissAction extends Lambda implements Function1 {
    public final MarkerPopupController controller;

    public PopupDismissAction(MarkerPopupController markerPopupController) {
        super(1);
        this.controller = markerPopupController;
    }

    @Override
    public Object invoke(Object o) {
        // Dismissal comes before selection, so selectMarker runs with the popup already closed.
        int index = ((Number) o).intValue();
        this.controller.audioVolumePopupWindow.dismiss();
        MarkerPopupController.selectMarker(this.controller, index);
        return Unit.INSTANCE;
    }
}
