/*
 * Inflates one marker row from list_item_marker_small and caches its icon, battery gauge and
 * backdrop views, so that binding never searches the view tree again. It also keeps the parent's
 * context for color lookups and the toggle callback that the row's click listener invokes.
 */
package app.marker.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvofen.android.R;
import com.melvofen.android.capture.mc.BatteryView;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class MarkerViewHolder extends RecyclerView.ViewHolder
{
	public final Context context;
	public final Function1<Boolean, Unit> toggleCallback;
	public final ImageView markerIcon;
	public final BatteryView batteryView;
	public final View backgroundView;

	public MarkerViewHolder(LayoutInflater inflater, ViewGroup parent, Function1<? super Boolean, Unit> toggleCallback)
	{
		// attachToRoot is false because RecyclerView adds the row to the parent itself.
		super(inflater.inflate(R.layout.list_item_marker_small, parent, false));
		this.toggleCallback = (Function1<Boolean, Unit>) toggleCallback;
		View view = this.itemView;
		View markerView = view.findViewById(R.id.marker_view);
		// Each lookup fails at once with a NullPointerException if the layout lacks the id, and
		// the casts that follow fail if the view types differ.
		Intrinsics.checkNotNullExpressionValue(markerView, "itemView.findViewById(R.id.marker_view)");
		markerIcon = (ImageView) markerView;
		View batteryView = view.findViewById(R.id.marker_battery_view);
		Intrinsics.checkNotNullExpressionValue(batteryView, "itemView.findViewById(R.id.marker_battery_view)");
		this.batteryView = (BatteryView) batteryView;
		View backgroundView = view.findViewById(R.id.view_bg_image_marker);
		Intrinsics.checkNotNullExpressionValue(backgroundView, "itemView.findViewById(R.id.view_bg_image_marker)");
		this.backgroundView = backgroundView;
		this.context = parent.getContext();
	}
}
