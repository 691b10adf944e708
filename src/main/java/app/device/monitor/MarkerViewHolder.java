/*
 * Holds the six views of one marker list row and the copy of the marker it last showed, which
 * MarkerListAdapter compares against and replaces on each bind. A tap on the row reports that
 * copy's index to the click callback.
 */
package app.device.monitor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.devicestate.MarkerInfo;

import com.melvofen.android.R;
import com.melvofen.android.capture.mc.BatteryView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MarkerViewHolder extends RecyclerView.ViewHolder {
    public final ImageView markerImage;
    public final TextView titleText;
    public final TextView updateAvailableText;
    public final BatteryView batteryView;
    public final TextView batteryText;
    public final TextView firmwareText;
    /**
     * Null until the first bind; both the adapter's change checks and the click handler read it.
     */
    public MarkerInfo boundMarker;
    public final Function1<Integer, Unit> onItemClick;

    public MarkerViewHolder(View itemView, Function1<? super Integer, Unit> onItemClick) {
        super(itemView);
        this.onItemClick = (Function1<Integer, Unit>) onItemClick;

        // Each lookup is cast to its widget type, so the row layout has to hold these ids with
        // matching view types.
        View findViewById = itemView.findViewById(R.id.text_marker_title);
        this.titleText = (TextView) findViewById;

        findViewById = itemView.findViewById(R.id.text_marker_firmware);
        this.firmwareText = (TextView) findViewById;

        findViewById = itemView.findViewById(R.id.text_update_available);
        this.updateAvailableText = (TextView) findViewById;

        findViewById = itemView.findViewById(R.id.image_marker);
        this.markerImage = (ImageView) findViewById;

        findViewById = itemView.findViewById(R.id.battery_view);
        this.batteryView = (BatteryView) findViewById;

        findViewById = itemView.findViewById(R.id.battery_text_view);
        this.batteryText = (TextView) findViewById;

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Read at tap time, so the index reported belongs to the marker currently shown;
                // taps before any bind do nothing.
                MarkerInfo marker = boundMarker;
                if (marker != null) {
                    final int index = marker.index;
                    Function1<? super Integer, Unit> itemClickListener = onItemClick;
                    if (itemClickListener != null) {
                        itemClickListener.invoke(index);
                    }
                }
            }
        });
    }
}
