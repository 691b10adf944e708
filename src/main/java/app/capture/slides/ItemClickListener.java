/*
 * Turns a click on one slide into a call of the adapter's slide callback with that slide's
 * position. The position is fixed when the listener is built.
 */
package app.capture.slides;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ItemClickListener implements View.OnClickListener {

    public final SlideDeckAdapter owner;
    public final int index;

    @Override
    public final void onClick(View view) {
        // The callback is read at click time, so a callback set or cleared after binding still
        // takes effect; when it is null the click does nothing.
        Function1<Integer, Unit> event = this.owner.onSlideClickListener;
        if (event != null) {
            Unit unit = event.invoke(this.index);
        }
    }

    public ItemClickListener(SlideDeckAdapter adapter, int index) {
        this.owner = adapter;
        this.index = index;
    }
}
