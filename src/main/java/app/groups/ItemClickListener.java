/*
 * Turns a row tap into a check request: it reads the group id at the bound position from the
 * adapter's current list and asks for the opposite of the checkbox's displayed state.
 */
package app.groups;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {

    public final GroupAdapter.GroupHolder holder;

    public final int position;

    public ItemClickListener(GroupAdapter.GroupHolder groupHolder, int i) {
        this.holder = groupHolder;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        int id = this.holder.getOwnerAdapter().items.get(this.position).id;
        boolean checked = !this.holder.checkBox.isChecked();
        this.holder.onCheckChanged.invoke(id, checked);
    }
}
