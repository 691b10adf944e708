/*
 * Row for a setting without a switch: the constructor inflates the ordinary layout, finds the
 * title, summary, divider and arrow views, and sets one click listener on the whole row.
 * SettingsAdapter fills element and active on each bind, and a click reaches clickListener only
 * when the row is active and bound to an element.
 */
package app.settings2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvofen.android.R;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public final class OrdinarySettingViewHolder extends RecyclerView.ViewHolder {
    public SettingsElement element;
    public final TextView titleView;
    public final TextView summaryView;
    public final View bottomLine;
    public final ImageView arrowIcon;
    public final Function1<SettingsElement, Unit> clickListener;
    /**
     * Starts false, so a row ignores taps until it has been bound.
     */
    public boolean active;

    public OrdinarySettingViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, @NonNull Function1<? super SettingsElement, Unit> clickListener) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        super(inflater.inflate(R.layout.settings_view_holder_ordinary, parent, false));
        View view = this.itemView;
        this.clickListener = (Function1<SettingsElement, Unit>) clickListener;
        this.titleView = (TextView) view.findViewById(R.id.text_title);
        this.summaryView = (TextView) view.findViewById(R.id.text_summary);
        this.bottomLine = view.findViewById(R.id.line_bottom);
        this.arrowIcon = (ImageView) view.findViewById(R.id.icon_arrow);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (OrdinarySettingViewHolder.this.active) {
                    SettingsElement element = OrdinarySettingViewHolder.this.element;
                    if (element != null) {
                        // Passes only the element; SettingsAdapter turns this into an onItemClick
                        // call with a null Boolean.
                        OrdinarySettingViewHolder.this.clickListener.invoke(element);
                    }
                }

            }
        };
        view.setOnClickListener(listener);
    }
}
