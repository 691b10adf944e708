package priteto;

import com.melvofen.android.swivlconnect.device.MarkerColor;

public final class ColorSelectionCallback extends i9.h_2 implements h9.l_2 {
    public final MarkerColorAdapter adapter;

    public ColorSelectionCallback(MarkerColorAdapter adapter) {
        super(1);
        this.adapter = adapter;
    }

    @Override
    public Object k(Object value) {
        MarkerColor color = (MarkerColor) value;
        MarkerColorAdapter colorAdapter = adapter;
        colorAdapter.selectedColor = color;
        // Rebinds every row so the previous selection is cleared and the new one is marked.
        colorAdapter.notifyDataSetChanged();
        return x8.j_2.a;
    }
}
