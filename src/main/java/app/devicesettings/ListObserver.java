package app.devicesettings;

import java.util.List;

/**
 * Replaces the adapter's items with each list the observed data emits.
 */
public final class ListObserver<T> implements androidx.lifecycle.u_2 {
    public final VideoQualityFragment owner;

    public ListObserver(VideoQualityFragment owner) {
        this.owner = owner;
    }

    @Override
    public void d(Object value) {
        List list = (List) value;
        RadioButtonAdapter adapter = (RadioButtonAdapter) owner.adapter.getValue();
        g2.e_2.g(list, "it");
        adapter.setItems(list);
    }
}
