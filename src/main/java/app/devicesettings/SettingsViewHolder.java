/*
 * Row holder for a single-choice settings list. It binds the title, divider and radio button views
 * and reports a row tap by passing the row's title text to onItemSelected.
 */
package app.devicesettings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvofen.android.R;

public final class SettingsViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final View divider;
    public final RadioButton radioButton;
    public final kotlin.jvm.functions.Function1<String, kotlin.Unit> onItemSelected;

    public SettingsViewHolder(LayoutInflater inflater, ViewGroup parent, kotlin.jvm.functions.Function1<? super String, kotlin.Unit> onItemSelected) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        this(inflater.inflate(R.layout.settings_view_holder_rb, parent, false), onItemSelected);
    }

    private SettingsViewHolder(View view, kotlin.jvm.functions.Function1<? super String, kotlin.Unit> onItemSelected) {
        super(view);
        this.onItemSelected = (kotlin.jvm.functions.Function1<String, kotlin.Unit>) onItemSelected;
        this.titleView = (TextView) view.findViewById(R.id.text_title);
        this.divider = view.findViewById(R.id.line_bottom);
        this.radioButton = (RadioButton) view.findViewById(R.id.rb_pref);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                RadioButton button = SettingsViewHolder.this.radioButton;
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(button, "rb_pref");
                // A tap on an already checked row sends nothing, so choosing the current option
                // again fires no callback; the holder never checks the button itself.
                if (!button.isChecked()) {
                    onItemSelected.invoke(SettingsViewHolder.this.titleView.getText().toString());
                }

            }
        });
    }
}
