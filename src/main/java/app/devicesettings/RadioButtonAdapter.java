package app.devicesettings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Single-choice list of RadiobuttonSettingData. The checked state lives only in the items, and the
 * list is replaced as a whole on each selection.
 */
public final class RadioButtonAdapter extends RecyclerView.e_2 {

    public final h9.l_2<String, x8.j_2> onItemClick;
    public List<RadiobuttonSettingData> items;

    public RadioButtonAdapter(final h9.l_2<? super String, x8.j_2> function1) {
        this.onItemClick = (h9.l_2<String, x8.j_2>) function1;
        this.items = y8.m_2.d;
    }

    @Override
    public int c() {
        return this.items.size();
    }

    @Override
    public void h(final RecyclerView.a0_2 viewHolder, final int n) {
        final SettingsViewHolder settingsViewHolder = (SettingsViewHolder) viewHolder;
        g2.e_2.h(settingsViewHolder, "holder");
        final RadiobuttonSettingData radiobuttonSettingData = this.items.get(n);
        // The last row hides its bottom divider. 8 is View.GONE, so the divider takes no space; 0
        // is View.VISIBLE.
        final boolean lastItem = n == this.c() - 1;
        g2.e_2.h(radiobuttonSettingData, "data");
        final TextView textTitle = settingsViewHolder.titleView;
        g2.e_2.g(textTitle, "text_title");
        textTitle.setText(radiobuttonSettingData.title);
        final View lineBottom = settingsViewHolder.divider;
        g2.e_2.g(lineBottom, "line_bottom");
        int visibility;
        if (lastItem) {
            visibility = 8;
        } else {
            visibility = 0;
        }
        lineBottom.setVisibility(visibility);
        final RadioButton radioButton = settingsViewHolder.radioButton;
        g2.e_2.g(radioButton, "rb_pref");
        radioButton.setChecked(radiobuttonSettingData.isChecked);
    }

    @Override
    public RecyclerView.a0_2 j(final ViewGroup viewGroup, final int n) {
        g2.e_2.h(viewGroup, "parent");
        final LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
        g2.e_2.g(from, "layoutInflater");
        // Each holder gets its own select action bound to this adapter, so a click in any row
        // rebuilds this adapter's items.
        return new SettingsViewHolder(from, viewGroup, new ItemTitleSelectAction(this));
    }

    public final void setItems(final List<RadiobuttonSettingData> items) {
        // The list is kept by reference, so callers should not change it after passing it in.
        this.items = items;
        this.a.b();
    }

    // Every position is its own view type
    @Override
    public int e(final int n) {
        // With a distinct type per position, a recycled holder is only reused for the same row.
        return n;
    }
}
