/*
 * View holder for one color row. It inflates the row layout, keeps the row's MarkerColorSelector
 * and remembers which MarkerColor was last bound to it. A click anywhere on the row reports that
 * color through the supplied callback, which MarkerColorAdapter uses to change its selection.
 */
package priteto;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melvofen.android.R;
import com.melvofen.android.swivlconnect.device.MarkerColor;
import com.melvofen.android.ui.MarkerColorSelector;

public final class MarkerColorViewHolder extends RecyclerView.ViewHolder {

    /**
     * Written by the adapter on each bind and null until the first bind, which is why the click
     * handler checks it before invoking the callback.
     */
    public MarkerColor selectedColor;
    public final kotlin.jvm.functions.Function1<MarkerColor, kotlin.Unit> onColorClick;
    public final MarkerColorSelector colorSelector;

    public MarkerColorViewHolder(LayoutInflater layoutInflater, ViewGroup parent,
            kotlin.jvm.functions.Function1<? super MarkerColor, kotlin.Unit> onColorClick) {
        // Inflated with attachToRoot false because RecyclerView attaches item views itself.
        this(layoutInflater.inflate(R.layout.mm_item_color, parent, false), onColorClick);
    }

    private MarkerColorViewHolder(View view, kotlin.jvm.functions.Function1<? super MarkerColor, kotlin.Unit> onColorClick) {
        super(view);
        this.onColorClick = (kotlin.jvm.functions.Function1<MarkerColor, kotlin.Unit>) onColorClick;
        colorSelector = (MarkerColorSelector) view.findViewById(R.id.color_selector);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clickedView) {
                MarkerColorViewHolder holder = MarkerColorViewHolder.this;
                MarkerColor color = holder.selectedColor;
                if (color != null) {
                    holder.onColorClick.invoke(color);
                }
            }
        });
    }

}
