package priteto;

public final class DismissAndNotifyCallback extends i9.h_2 implements h9.l_2 {

    public final MarkerPopupController controller;

    public DismissAndNotifyCallback(MarkerPopupController controller) {
        super(1);
        this.controller = controller;
    }

    @Override
    public Object k(Object value) {
        int index = ((Number) value).intValue();
        // The popup closes before onLevelSelected runs with the marker index.
        controller.audioVolumePopupWindow.dismiss();
        controller.onLevelSelected.k(index);
        return x8.j_2.a;
    }
}
