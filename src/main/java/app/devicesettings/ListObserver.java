/*
 * Observer that pushes each emitted list into the owner's lazily created RadioButtonAdapter
 * through setItems.
 */
package app.devicesettings;

import java.util.List;

public final class ListObserver<T> implements androidx.lifecycle.Observer {
    public final VideoQualityFragment owner;

    public ListObserver(VideoQualityFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(Object value) {
        List list = (List) value;
        RadioButtonAdapter adapter = (RadioButtonAdapter) owner.adapter$delegate.getValue();
        // A null emission fails this check with an exception before setItems runs.
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(list, "it");
        adapter.setItems(list);
    }
}
