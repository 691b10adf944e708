package app.devicesettings;

import java.util.ArrayList;

/**
 * Row click handler for one adapter. It receives the clicked title and replaces the adapter's
 * whole list with new items.
 */
public final class ItemTitleSelectAction extends i9.h_2 implements h9.l_2 {

    public final RadioButtonAdapter adapter;

    public ItemTitleSelectAction(final RadioButtonAdapter radioButtonAdapter) {
        super(1);
        adapter = radioButtonAdapter;
    }

    // Reports the selected title and checks only the item with that title
    @Override
    public Object k(final Object o) {
        final String str = (String) o;
        g2.e_2.h(str, "itemTitle");
        adapter.onItemClick.k(str);
        final Iterable<RadiobuttonSettingData> items = adapter.items;
        // New items are built rather than edited, since title and isChecked are final.
        final ArrayList<RadiobuttonSettingData> list = new ArrayList<>(y8.g_2.A(items, 10));
        for (final RadiobuttonSettingData radiobuttonSettingData : items) {
            String title = radiobuttonSettingData.title;
            // Titles are compared by value, so if two rows share a title, both end up checked.
            boolean isChecked = g2.e_2.b(title, str);
            final RadiobuttonSettingData radiobuttonSettingData2 = new RadiobuttonSettingData(title, isChecked);
            list.add(radiobuttonSettingData2);
        }
        adapter.setItems(list);
        return x8.j_2.a;
    }
}
