package app.devicesettings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvofen.android.R;

/**
 * Row with a title and a radio button; a click anywhere on the row reports the row's title.
 */
public final class SettingsViewHolder extends RecyclerView.a0_2 {
    public final TextView titleView;
    public final View divider;
    public final RadioButton radioButton;
    public final h9.l_2<String, x8.j_2> onItemSelected;

    public SettingsViewHolder(LayoutInflater inflater, ViewGroup parent, h9.l_2<? super String, x8.j_2> onItemSelected) {
        // Inflated without attaching to the parent; the RecyclerView adds the row itself.
        this(inflater.inflate(R.layout.settings_view_holder_rb, parent, false), onItemSelected);
    }

    private SettingsViewHolder(View view, h9.l_2<? super String, x8.j_2> onItemSelected) {
        super(view);
        this.onItemSelected = (h9.l_2<String, x8.j_2>) onItemSelected;
        this.titleView = (TextView) view.findViewById(R.id.text_title);
        this.divider = view.findViewById(R.id.line_bottom);
        this.radioButton = (RadioButton) view.findViewById(R.id.rb_pref);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                RadioButton button = SettingsViewHolder.this.radioButton;
                g2.e_2.g(button, "rb_pref");
                // Clicking the already checked row does nothing, so the callback fires only on a
                // change of selection.
                if (!button.isChecked()) {
                    onItemSelected.k(SettingsViewHolder.this.titleView.getText().toString());
                }

            }
        });
    }
}
