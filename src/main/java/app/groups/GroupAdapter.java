/*
 * Lists share groups as rows with a title, a checkbox and a pin icon. Row taps go through
 * ItemClickListener to CheckChangeListener, which checks only the tapped row, resubmits the list
 * and reports the group id through onItemChecked. Pin taps go through PinIconClickListener to
 * PinClickListener, which reports the item and the pin state to switch to through onPinClicked
 * without changing the list itself. submitList diffs previousItems against the new list so that
 * only changed rows update.
 */
package app.groups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.melvofen.android.R;

import app.share.UserDiffCallback;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Function1<Integer, Unit> onItemChecked;

    public final Function2<GroupItem, Boolean, Unit> onPinClicked;

    /**
     * The list currently shown; binding, the item count and both click wrappers read it at the
     * moment they run.
     */
    public List<GroupItem> items;

    /**
     * The last list handed to the diff, so the next submitList compares against what is on screen.
     */
    public List<GroupItem> previousItems;

    /**
     * Caches the row views and the per-holder callback wrappers; a layout missing any of the four
     * ids throws at construction.
     */
    public final class GroupHolder extends RecyclerView.ViewHolder {

        public final ConstraintLayout itemLayout;

        public final TextView titleView;

        public final CheckBox checkBox;

        public final ImageView pinView;

        public final Function2<Integer, Boolean, Unit> onCheckChanged;

        public final Function1<GroupItem, Unit> onPinClick;

        public GroupHolder(View view, Function2<? super Integer, ? super Boolean, Unit> function2, Function1<? super GroupItem, Unit> function1) {
            super(view);
            this.onCheckChanged = (Function2<Integer, Boolean, Unit>) function2;
            this.onPinClick = (Function1<GroupItem, Unit>) function1;
            View findViewById = view.findViewById(R.id.cl_item_group);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.cl_item_group)");
            this.itemLayout = (ConstraintLayout) findViewById;
            View findViewById2 = view.findViewById(R.id.text_title_group);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.text_title_group)");
            this.titleView = (TextView) findViewById2;
            View findViewById3 = view.findViewById(R.id.cb_group);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.cb_group)");
            this.checkBox = (CheckBox) findViewById3;
            View findViewById4 = view.findViewById(R.id.img_pin);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(findViewById4, "view.findViewById(R.id.img_pin)");
            this.pinView = (ImageView) findViewById4;
        }

        public GroupAdapter getOwnerAdapter() {
            return GroupAdapter.this;
        }
    }

    /**
     * items is replaced before the diff is dispatched, so getItemCount already reports the new
     * size when the update calls arrive; previousItems then advances to the same list for the next
     * call.
     */
    public final void submitList(List<GroupItem> list) {
        this.items = list;
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new UserDiffCallback(this.previousItems, list, 2));
        this.previousItems = this.items;
        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * Returning the position makes every row its own view type, so holders are pooled per position
     * instead of being reused across rows.
     */
    @Override
    public int getItemViewType(int i) {
        return i;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    private final class CheckChangeListener extends kotlin.jvm.internal.Lambda<Unit> implements Function2<Integer, Boolean, Unit> {

        private final Function1<Integer, Unit> listener;

        CheckChangeListener(Function1<Integer, Unit> function1) {
            super(2);
            this.listener = function1;
        }

        /**
         * Receives a group id and the requested checked state. Only true does anything, so tapping
         * a row that is already checked leaves it checked. For ids [5, 9, 12] and a tap on 9,
         * index 1 is found, the copies get isChecked false, true, false, the list is resubmitted
         * and then 9 is reported.
         */
        @Override
        public Unit invoke(Integer num, Boolean bool) {
            int intValue = num.intValue();
            boolean booleanValue = bool.booleanValue();
            List<GroupItem> list = GroupAdapter.this.items;
            Iterator<GroupItem> it = list.iterator();
            GroupItem found = null;
            while (it.hasNext()) {
                GroupItem next = it.next();
                if (next.id == intValue) {
                    found = next;
                    break;
                }
            }
            // If no item has the id, found is null and the index is -1, so every row ends up
            // unchecked while the id is still reported.
            int checkedIndex = kotlin.collections.CollectionsKt.indexOf(list, found);
            if (booleanValue) {
                List<GroupItem> arrayList = new ArrayList<>();
                int i = 0;
                for (GroupItem groupItem : GroupAdapter.this.items) {
                    int i2 = i + 1;
                    // i turns negative only after an int overflow of the position counter.
                    if (i < 0) {
                        kotlin.collections.CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    // Mask 223 has every bit set except 0x20, so each field is kept from the
                    // source and only isChecked takes the argument.
                    arrayList.add(GroupItem.copy(groupItem, 0, null, 0, null, false, i == checkedIndex, false, false, 223));
                    i = i2;
                }
                GroupAdapter.this.submitList(arrayList);
                this.listener.invoke(Integer.valueOf(intValue));
            }
            return Unit.INSTANCE;
        }
    }

    private final class PinClickListener extends kotlin.jvm.internal.Lambda<Unit> implements Function1<GroupItem, Unit> {

        private final Function2<GroupItem, Boolean, Unit> listener;

        PinClickListener(Function2<GroupItem, Boolean, Unit> function2) {
            super(1);
            this.listener = function2;
        }

        /**
         * Finds the current row with the same index as the bound item and reports the opposite of
         * that row's isPinnedNew. The state is read from items, so a stale bound copy does not
         * decide it. With no match the lookup index is -1 and get throws.
         */
        @Override
        public Unit invoke(GroupItem groupItem) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(groupItem, "pinListener");
            List<GroupItem> list = GroupAdapter.this.items;
            Iterator<GroupItem> it = list.iterator();
            GroupItem found = null;
            while (it.hasNext()) {
                GroupItem next = it.next();
                if (next.index == groupItem.index) {
                    found = next;
                    break;
                }
            }
            int position = kotlin.collections.CollectionsKt.indexOf(list, found);
            if (GroupAdapter.this.items.get(position).isPinnedNew) {
                this.listener.invoke(groupItem, Boolean.FALSE);
            } else {
                this.listener.invoke(groupItem, Boolean.TRUE);
            }
            return Unit.INSTANCE;
        }
    }

    public GroupAdapter(Context context, List<GroupItem> list, Function1<? super Integer, Unit> function1, Function2<? super GroupItem, ? super Boolean, Unit> function2) {
        this.onItemChecked = (Function1<Integer, Unit>) function1;
        this.onPinClicked = (Function2<GroupItem, Boolean, Unit>) function2;
        this.items = list;
        // Both fields start as the same list, so the first submitList diffs against the
        // constructor's items.
        this.previousItems = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_share_group, viewGroup, false);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(inflate, "view");
        // Each holder gets fresh wrappers around the adapter's two callbacks.
        return new GroupHolder(inflate, new CheckChangeListener(this.onItemChecked), new PinClickListener(this.onPinClicked));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(viewHolder, "holder");
        GroupHolder groupHolder = (GroupHolder) viewHolder;
        List<GroupItem> list = groupHolder.getOwnerAdapter().items;
        GroupItem groupItem = list.get(i);
        groupHolder.titleView.setText(groupItem.name);
        int i2 = View.VISIBLE;
        // The pin icon shows only for rows pinned before or now, or checked.
        if (!groupItem.isPinnedOld && !groupItem.isPinnedNew && !groupItem.isChecked) {
            i2 = View.GONE;
        }
        groupHolder.pinView.setVisibility(i2);
        ImageView imageView = groupHolder.pinView;
        // The drawable follows only isPinnedNew, while the visibility check above also counts
        // isPinnedOld and isChecked.
        int i3 = groupItem.isPinnedNew ? R.drawable.ic_pinned : R.drawable.ic_unpinned;
        Context context = imageView.getContext();
        imageView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, i3));
        groupHolder.checkBox.setChecked(groupItem.isChecked);
        // The row listener keeps the bound position and looks the id up at click time; the pin
        // listener keeps this exact item.
        groupHolder.itemLayout.setOnClickListener(new ItemClickListener(groupHolder, i));
        groupHolder.pinView.setOnClickListener(new PinIconClickListener(groupHolder, groupItem));
    }
}
