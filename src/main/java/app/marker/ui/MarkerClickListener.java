/*
 * Forwards a tap on a marker row to the holder's toggle callback, always passing true.
 */
package app.marker.ui;

import android.view.View;

public final class MarkerClickListener implements View.OnClickListener
{
	public final MarkerViewHolder holder;

	public MarkerClickListener(MarkerViewHolder holder)
	{
		this.holder = holder;
	}

	@Override
	public final void onClick(View view)
	{
		holder.toggleCallback.invoke(true);
	}
}
