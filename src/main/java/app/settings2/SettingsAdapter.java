/*
 * Shows SettingsData rows in a RecyclerView with two holder kinds. getItemViewType maps each
 * element's layoutType to a view type, onCreateViewHolder builds an ordinary row for 0 and a
 * switch row otherwise, and onBindViewHolder copies the title, summary, divider, enabled state and
 * switch state into the holder. Taps from both kinds go to the one onItemClick callback: ordinary
 * rows send the element with null, and switch rows send it with the switch's new checked state.
 */
package app.settings2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import app.mapping.ConnectionResultMapper;

import kotlin.Unit;

import java.util.ArrayList;

public final class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Not copied: the adapter reads this list directly, so whoever changes it must notify the
     * adapter.
     */
    public ArrayList<SettingsData> items;
    public final Function2<SettingsElement, Boolean, Unit> onItemClick;

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OrdinarySettingViewHolder) {
            Object item = this.items.get(position);
            SettingsData data = (SettingsData) item;
            // The last row hides its bottom divider, so the list ends without a trailing line.
            boolean isLast = position == this.getItemCount() - 1;
            OrdinarySettingViewHolder viewHolder = (OrdinarySettingViewHolder) holder;
            viewHolder.element = data.settingsElement;
            TextView textView = viewHolder.titleView;
            textView.setText(viewHolder.element.titleRes);
            // Set even when empty, so a recycled row never keeps an earlier row's summary text.
            viewHolder.summaryView.setText(data.summary);
            TextView summaryView = viewHolder.summaryView;
            String summary = data.summary;
            boolean summaryEmpty;
            if (summary != null && summary.length() != 0) {
                summaryEmpty = false;
            } else {
                summaryEmpty = true;
            }

            // A byte is enough because View.VISIBLE is 0 and View.GONE is 8.
            byte visibility;
            if (summaryEmpty) {
                // A null or empty summary collapses the summary line.
                visibility = View.GONE;
            } else {
                visibility = View.VISIBLE;
            }

            summaryView.setVisibility(visibility);
            viewHolder.bottomLine.setVisibility(isLast ? View.GONE : View.VISIBLE);
            ImageView arrowIcon = viewHolder.arrowIcon;
            // MAX_REC_TIME never shows the arrow, and neither does an inactive row; every other
            // active row does.
            if (viewHolder.element != SettingsElement.MAX_REC_TIME && data.isActive) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }

            arrowIcon.setVisibility(visibility);
            textView = viewHolder.titleView;
            textView.setEnabled(data.isActive);
            textView = viewHolder.summaryView;
            textView.setEnabled(data.isActive);
            // Copied into the holder so its click listener ignores taps on inactive rows.
            viewHolder.active = data.isActive;
        } else if (holder instanceof SwitchSettingViewHolder) {
            Object item = this.items.get(position);
            SettingsData data = (SettingsData) item;
            boolean isLast = position == this.getItemCount() - 1;
            SwitchSettingViewHolder viewHolder = (SwitchSettingViewHolder) holder;
            viewHolder.element = data.settingsElement;
            TextView textView = viewHolder.titleView;
            textView.setText(viewHolder.element.titleRes);
            viewHolder.summaryView.setText(data.summary);
            textView = viewHolder.summaryView;
            String summary = data.summary;
            boolean summaryEmpty;
            if (summary != null && summary.length() != 0) {
                summaryEmpty = false;
            } else {
                summaryEmpty = true;
            }

            byte visibility;
            if (summaryEmpty) {
                visibility = View.GONE;
            } else {
                visibility = View.VISIBLE;
            }

            textView.setVisibility(visibility);
            viewHolder.bottomLine.setVisibility(isLast ? View.GONE : View.VISIBLE);
            SwitchCompat switchView = viewHolder.switchView;
            Boolean isOn = data.isOn;
            boolean checked;
            // A null isOn shows the switch as off.
            if (isOn != null) {
                checked = isOn;
            } else {
                checked = false;
            }

            switchView.setChecked(checked);
            TextView titleView = viewHolder.titleView;
            titleView.setEnabled(data.isActive);
            titleView = viewHolder.summaryView;
            titleView.setEnabled(data.isActive);
            CompoundButton compoundButton = viewHolder.switchView;
            compoundButton.setEnabled(data.isActive);
            // Besides greying out the switch, this blocks the holder's row click.
            viewHolder.active = data.isActive;
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Built from the parent's context, so rows take the hosting screen's theme.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        // Only 0 selects an ordinary row; any other view type gets a switch row.
        if (viewType == 0) {
            final class clickListener extends Lambda implements Function1 {
                @Override
                public Object invoke(Object o) {
                    SettingsElement element = (SettingsElement) o;
                    // Ordinary rows carry no on/off state, so null goes in the Boolean slot.
                    SettingsAdapter.this.onItemClick.invoke(element, null);
                    return Unit.INSTANCE;
                }

                clickListener() {
                    super(1);
                }
            }

            clickListener listener = new clickListener();
            holder = new OrdinarySettingViewHolder(inflater, parent, listener);
        } else {
            final class changeListener extends Lambda implements Function2 {

                @Override
                public Object invoke(Object o, Object o1) {
                    SettingsElement element = (SettingsElement) o;
                    // Unboxing would fail on null, but SwitchSettingViewHolder always passes
                    // isChecked(), so null never arrives here.
                    boolean data = (Boolean) o1;
                    SettingsAdapter.this.onItemClick.invoke(element, data);
                    return Unit.INSTANCE;
                }

                changeListener() {
                    super(2);
                }
            }

            changeListener listener = new changeListener();
            holder = new SwitchSettingViewHolder(inflater, parent, listener);
        }

        return holder;
    }

    public SettingsAdapter(@NonNull ArrayList<SettingsData> items, @NonNull Function2<? super SettingsElement, ? super Boolean, Unit> onItemClick) {
        this.items = items;
        this.onItemClick = (Function2<SettingsElement, Boolean, Unit>) onItemClick;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the element's layoutType through
        // ConnectionResultMapper.ordinal, not from the row data, so a given element always gets
        // the same row kind.
        return ConnectionResultMapper.ordinal(this.items.get(position).settingsElement.layoutType);
    }
}
