/*
 * Kotlin one-argument lambda that receives a marker index as a Number. It closes the controller's
 * settings popup, then calls MarkerPopupController.selectMarker to make that marker primary if it
 * is not already.
 */
package priteto;

public final class DismissAndSelectCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {

    public final MarkerPopupController controller;

    public DismissAndSelectCallback(MarkerPopupController controller) {
        super(1);
        this.controller = controller;
    }

    @Override
    public Object invoke(Object value) {
        int index = ((Number) value).intValue();
        controller.audioVolumePopupWindow.dismiss();
        MarkerPopupController.selectMarker(controller, index);
        return kotlin.Unit.INSTANCE;
    }
}
