/*
 * Kotlin one-argument lambda that receives a marker index as a Number. It closes the controller's
 * settings popup, then passes the index on to the controller's onLevelSelected callback.
 */
package priteto;

public final class DismissAndNotifyCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {

    public final MarkerPopupController controller;

    public DismissAndNotifyCallback(MarkerPopupController controller) {
        super(1);
        this.controller = controller;
    }

    @Override
    public Object invoke(Object value) {
        int index = ((Number) value).intValue();
        controller.audioVolumePopupWindow.dismiss();
        controller.onLevelSelected.invoke(index);
        return kotlin.Unit.INSTANCE;
    }
}
