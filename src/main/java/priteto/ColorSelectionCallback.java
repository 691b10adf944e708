/*
 * Kotlin one-argument lambda given to each color row's view holder. On a click it records the
 * clicked MarkerColor as the adapter's selection and rebinds every row, so only the matching row
 * shows as selected.
 */
package priteto;

import com.melvofen.android.swivlconnect.device.MarkerColor;

public final class ColorSelectionCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final MarkerColorAdapter adapter;

    public ColorSelectionCallback(MarkerColorAdapter adapter) {
        super(1);
        this.adapter = adapter;
    }

    @Override
    public Object invoke(Object value) {
        MarkerColor color = (MarkerColor) value;
        MarkerColorAdapter colorAdapter = adapter;
        colorAdapter.selectedColor = color;
        colorAdapter.notifyDataSetChanged();
        return kotlin.Unit.INSTANCE;
    }
}
