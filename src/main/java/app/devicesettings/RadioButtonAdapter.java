/*
 * Shows titled radio-button rows in a RecyclerView. Each view holder gets an ItemTitleSelectAction
 * bound to this adapter. On a tap, that action calls onItemClick with the title and then replaces
 * items through setItems. setItems swaps the whole list and calls notifyDataSetChanged, so every
 * visible row rebinds its title, divider and checked state.
 */
package app.devicesettings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public final class RadioButtonAdapter extends RecyclerView.Adapter {

    /**
     * Receives the tapped row's title before the checked states are rebuilt.
     */
    public final kotlin.jvm.functions.Function1<String, kotlin.Unit> onItemClick;
    public List<RadiobuttonSettingData> items;

    public RadioButtonAdapter(final kotlin.jvm.functions.Function1<? super String, kotlin.Unit> function1) {
        this.onItemClick = (kotlin.jvm.functions.Function1<String, kotlin.Unit>) function1;
        // Starts empty, so no rows appear until setItems is called.
        this.items = kotlin.collections.CollectionsKt.emptyList();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int n) {
        final SettingsViewHolder settingsViewHolder = (SettingsViewHolder) viewHolder;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(settingsViewHolder, "holder");
        final RadiobuttonSettingData radiobuttonSettingData = this.items.get(n);
        // The last row hides its bottom divider; gone, it takes no space.
        final boolean lastItem = n == this.getItemCount() - 1;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(radiobuttonSettingData, "data");
        final TextView textTitle = settingsViewHolder.titleView;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(textTitle, "text_title");
        textTitle.setText(radiobuttonSettingData.title);
        final View lineBottom = settingsViewHolder.divider;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lineBottom, "line_bottom");
        int visibility;
        if (lastItem) {
            visibility = View.GONE;
        } else {
            visibility = View.VISIBLE;
        }
        lineBottom.setVisibility(visibility);
        final RadioButton radioButton = settingsViewHolder.radioButton;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(radioButton, "rb_pref");
        // The checked state comes only from the item data, so the rebind after setItems shows the
        // new selection.
        radioButton.setChecked(radiobuttonSettingData.isChecked);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int n) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(viewGroup, "parent");
        final LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(from, "layoutInflater");
        // Each holder gets its own action bound to this adapter, so a tap always works on the
        // adapter's current items.
        return new SettingsViewHolder(from, viewGroup, new ItemTitleSelectAction(this));
    }

    public final void setItems(final List<RadiobuttonSettingData> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    // Every position is its own view type
    @Override
    public int getItemViewType(final int n) {
        // A holder is only reused for the same position, so onCreateViewHolder is called for each
        // new position shown.
        return n;
    }
}
