/*
 * Adapts the holder's one-argument toggle callback to the adapter's onMarkerToggled function by
 * unboxing the Boolean argument and returning Unit, as a Kotlin Function1 must.
 */
package app.marker.ui;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import kotlin.jvm.internal.Lambda;

public final class MarkerToggleForwarder extends Lambda implements Function1
{
	public final MarkerAdapter adapter;

	public MarkerToggleForwarder(MarkerAdapter adapter)
	{
		super(1);
		this.adapter = adapter;
	}

	@Override
	public Object invoke(Object event)
	{
		boolean value = (Boolean) event;
		adapter.onMarkerToggled.invoke(value);
		return Unit.INSTANCE;
	}
}
