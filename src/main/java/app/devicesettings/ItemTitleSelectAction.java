/*
 * Runs when a radio row is tapped. It passes the tapped title to the adapter's onItemClick, then
 * rebuilds the adapter's list so that only rows with that title are checked, and hands the new
 * list to setItems to redraw.
 */
package app.devicesettings;

import java.util.ArrayList;

public final class ItemTitleSelectAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {

    public final RadioButtonAdapter adapter;

    public ItemTitleSelectAction(final RadioButtonAdapter radioButtonAdapter) {
        super(1);
        adapter = radioButtonAdapter;
    }

    // Reports the selected title and checks only the item with that title
    @Override
    public Object invoke(final Object o) {
        final String str = (String) o;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "itemTitle");
        adapter.onItemClick.invoke(str);
        final Iterable<RadiobuttonSettingData> items = adapter.items;
        // New immutable items are built instead of editing the old ones. Rows that share the
        // tapped title all end up checked.
        final ArrayList<RadiobuttonSettingData> list = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(items, 10));
        for (final RadiobuttonSettingData radiobuttonSettingData : items) {
            String title = radiobuttonSettingData.title;
            boolean isChecked = kotlin.jvm.internal.Intrinsics.areEqual(title, str);
            final RadiobuttonSettingData radiobuttonSettingData2 = new RadiobuttonSettingData(title, isChecked);
            list.add(radiobuttonSettingData2);
        }
        adapter.setItems(list);
        return kotlin.Unit.INSTANCE;
    }
}
