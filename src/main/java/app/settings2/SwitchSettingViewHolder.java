/*
 * Row for a setting with an on/off switch: the constructor inflates the switch layout, finds the
 * title, summary, divider and switch views, and sets one click listener on the whole row.
 * SettingsAdapter fills element, active and the switch state on bind. A tap on an active, bound
 * row flips the switch and reports the element with its new state to changeListener.
 */
package app.settings2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvofen.android.R;

import kotlin.jvm.functions.Function2;

import kotlin.Unit;

public final class SwitchSettingViewHolder extends RecyclerView.ViewHolder {
    public SettingsElement element;
    public final TextView titleView;
    public final TextView summaryView;
    public final View bottomLine;
    public final SwitchCompat switchView;

    /**
     * Starts false, so taps are ignored until the adapter binds an active item.
     */
    public boolean active;
    public final Function2<SettingsElement, Boolean, Unit> changeListener;

    public SwitchSettingViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, @NonNull Function2<? super SettingsElement, ? super Boolean, Unit> changeListener) {
        super(inflater.inflate(R.layout.settings_view_holder_switch, parent, false));
        View view = this.itemView;
        this.changeListener = (Function2<SettingsElement, Boolean, Unit>) changeListener;
        this.titleView = (TextView) view.findViewById(R.id.text_title);
        this.summaryView = (TextView) view.findViewById(R.id.text_summary);
        this.bottomLine = view.findViewById(R.id.line_bottom);
        this.switchView = (SwitchCompat) view.findViewById(R.id.switch_pref);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                boolean checked;
                if (SwitchSettingViewHolder.this.active) {
                    SettingsElement element = SwitchSettingViewHolder.this.element;
                    if (element != null) {
                        SwitchCompat switchView = SwitchSettingViewHolder.this.switchView;
                        CompoundButton current = SwitchSettingViewHolder.this.switchView;
                        // Inverts the current state: an unchecked switch becomes checked, and a
                        // checked one unchecked.
                        if (!current.isChecked()) {
                            checked = true;
                        } else {
                            checked = false;
                        }

                        switchView.setChecked(checked);
                        Function2<SettingsElement, Boolean, Unit> listener = SwitchSettingViewHolder.this.changeListener;
                        CompoundButton updated = SwitchSettingViewHolder.this.switchView;
                        // Reads the state back after setting it, so the listener gets the value
                        // the switch now shows.
                        listener.invoke(element, updated.isChecked());
                    }
                }

            }
        };
        view.setOnClickListener(listener);
    }
}
