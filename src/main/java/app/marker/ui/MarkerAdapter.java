/*
 * Feeds a RecyclerView with marker rows, one per entry of the public markers list, which callers
 * fill and the adapter only reads. Each row is built by MarkerViewHolder, and binding sets a
 * battery gauge, a colored marker icon and a low-battery backdrop from that row's MarkerInfo. A
 * tap on a row goes from MarkerClickListener through the holder's MarkerToggleForwarder to the
 * onMarkerToggled callback passed in here.
 */
package app.marker.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melvofen.android.R;
import com.melvofen.android.swivlconnect.device.MarkerColor;

import androidx.core.content.ContextCompat;

import kotlin.Unit;

import app.devicestate.MarkerInfo;

import kotlin.NoWhenBranchMatchedException;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class MarkerAdapter extends RecyclerView.Adapter
{
	/**
	 * Read by position during binding; nothing in this adapter sends change notifications when the
	 * list is modified.
	 */
	public final ArrayList<MarkerInfo> markers;
	public final Function1<Boolean, Unit> onMarkerToggled;

	public MarkerAdapter(Context context, Function1<? super Boolean, Unit> onMarkerToggled)
	{
		this.onMarkerToggled = (Function1<Boolean, Unit>)onMarkerToggled;
		markers = new ArrayList<>();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i)
	{
		Intrinsics.checkNotNullParameter(parent, "parent");
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		Intrinsics.checkNotNullExpressionValue(layoutInflater, "layoutInflater");
		// Each holder gets its own forwarder, which reads onMarkerToggled from this adapter when a
		// tap arrives.
		return new MarkerViewHolder(layoutInflater, parent, new MarkerToggleForwarder(this));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)
	{
		MarkerViewHolder holder = (MarkerViewHolder)viewHolder;
		Intrinsics.checkNotNullParameter(holder, "holder");
		final MarkerInfo markerInfo = markers.get(position);
		Intrinsics.checkNotNullExpressionValue(markerInfo, "markers[position]");
		MarkerInfo markerInfoVal = markerInfo;
		Intrinsics.checkNotNullParameter(markerInfoVal, "markerInfo");
		// An unknown level hides the gauge and skips setBatteryLevel, so the gauge keeps whatever
		// reading it last had.
		holder.batteryView.setVisibility(markerInfoVal.batteryLevel != null ? View.VISIBLE : View.GONE);
		if (markerInfoVal.batteryLevel != null)
		{
			int level = markerInfoVal.batteryLevel;
			holder.batteryView.setBatteryLevel(level, markerInfoVal.isCharging);
			// Forces the battery image to redraw with the level just set.
			holder.batteryView.batteryImageView.invalidate();
		}

		Integer colorResource = null;
		MarkerColor color = markerInfoVal.color;

		if (color != null)
		{
			// Ordinals 0 to 5 pick the six small marker drawables in the order listed, and any
			// other ordinal throws, so a new MarkerColor constant needs its own case here; a null
			// color leaves the icon as it was.
			switch (color.ordinal())
			{
				case 0:
					colorResource = R.drawable.panel_marker_small_black;
					break;
				case 1:
					colorResource = R.drawable.panel_marker_small_blue;
					break;
				case 2:
					colorResource = R.drawable.panel_marker_small_orange;
					break;
				case 3:
					colorResource = R.drawable.panel_marker_small_red;
					break;
				case 4:
					colorResource = R.drawable.panel_marker_small_purple;
					break;
				case 5:
					colorResource = R.drawable.panel_marker_small_green;
					break;
				default:
					throw new NoWhenBranchMatchedException();
			}
		}

		if (colorResource != null)
		{
			holder.markerIcon.setImageResource(colorResource);
		}

		boolean highlightBattery;
		Integer batteryLevel = markerInfo.batteryLevel;
		// The backdrop shows only for levels 0 through 33 inclusive; for example, 20 shows it,
		// while 34 or an unknown level hides it.
		if (batteryLevel != null && 0 <= batteryLevel && batteryLevel <= 33)
		{
			highlightBattery = true;
		}
		else
		{
			highlightBattery = false;
		}
		holder.backgroundView.setVisibility(highlightBattery ? View.VISIBLE : View.GONE);

		View backgroundView = holder.backgroundView;
		Context context = holder.context;
		int colorValue;
		Integer batteryLevelVal = markerInfo.batteryLevel;
		// Levels 0 to 5 give red and anything else gives orange, so 3 is red and 20 is orange; the
		// color is set even when the backdrop is hidden.
		if (batteryLevelVal != null && 0 <= batteryLevelVal && batteryLevelVal <= 5)
		{
			colorValue = R.color.capture_btn_bg_red_color;
		}
		else
		{
			colorValue = R.color.orange_warning_color;
		}
		backgroundView.setBackgroundColor(ContextCompat.getColor(context, colorValue));

		// A new listener is attached on every bind, replacing the one left on a recycled row.
		holder.itemView.setOnClickListener(new MarkerClickListener(holder));
	}

	@Override
	public int getItemCount()
	{
		return markers.size();
	}
}
