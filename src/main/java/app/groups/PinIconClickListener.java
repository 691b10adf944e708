/*
 * Hands the item captured at bind time to the holder's pin callback; PinClickListener then finds
 * the current row by index to pick the new state.
 */
package app.groups;

import android.view.View;

public final class PinIconClickListener implements View.OnClickListener {

    public final GroupAdapter.GroupHolder holder;

    public final GroupItem item;

    public PinIconClickListener(GroupAdapter.GroupHolder groupHolder, GroupItem groupItem) {
        this.holder = groupHolder;
        this.item = groupItem;
    }

    @Override
    public final void onClick(View view) {
        this.holder.onPinClick.invoke(this.item);
    }
}
