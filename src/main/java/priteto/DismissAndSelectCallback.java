package priteto;

public final class DismissAndSelectCallback extends i9.h_2 implements h9.l_2 {

    public final MarkerPopupController controller;

    public DismissAndSelectCallback(MarkerPopupController controller) {
        super(1);
        this.controller = controller;
    }

    @Override
    public Object k(Object value) {
        int index = ((Number) value).intValue();
        // Closes the popup, then makes the marker with this index primary.
        controller.audioVolumePopupWindow.dismiss();
        MarkerPopupController.selectMarker(controller, index);
        return x8.j_2.a;
    }
}
