/*
 * A health check that reports whether the network is reachable and whether the connection is
 * metered, returning a status together with a JSON entry named Internet.
 */
package app.robot.checkers;

import android.content.Context;

import com.melvofen.android.utils.NetworkUtils;

import app.network.check.CheckStatus;

import kotlin.coroutines.Continuation;

import kotlin.Pair;

import kotlin.NoWhenBranchMatchedException;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConnectionChecker extends HealthChecker
{
	public final String connectionTypeKey;
	public final String wifiValue;
	public final String meteredValue;
	public final Context context;

	public ConnectionChecker(Context context)
	{
		super(context);
		Intrinsics.checkNotNullParameter(context, "context");
		this.context = context;
		this.connectionTypeKey = "connection type";
		this.wifiValue = "wifi";
		this.meteredValue = "metered";
	}

	@Override
	public Object check(Continuation<? super Pair<? extends CheckStatus, ? extends JSONObject>> continuation) throws JSONException
	{
		final CheckStatus status;
		// Reachability alone decides the status; a metered connection never lowers it.
		if (NetworkUtils.isNetworkAvailable(context))
		{
			status = CheckStatus.ok;
		}
		else
		{
			status = CheckStatus.error;
		}

		final String connectionTypeValue;
		// Any connection not reported as metered is labelled wifi, including when no network is
		// available.
		if (NetworkUtils.isMetered(context))
		{
			connectionTypeValue = meteredValue;
		}
		else
		{
			connectionTypeValue = wifiValue;
		}

		JSONObject connectionTypeJson = new JSONObject();
		connectionTypeJson.put(this.connectionTypeKey, connectionTypeValue);

		final String state;
		// Ordinals 0, 1 and 2 map to success, warning and error; ordinal 3 has no label, so the
		// state key is left out; any other ordinal throws.
		switch (status.ordinal())
		{
			case 0:
				state = "success";
				break;
			case 1:
				state = "warning";
				break;
			case 2:
				state = "error";
				break;
			case 3:
				state = null;
				break;
			default:
				throw new NoWhenBranchMatchedException();
		}

		JSONObject returnJson = new JSONObject();
		returnJson.put("name", "Internet");
		returnJson.put("info", connectionTypeJson);
		if (state != null)
		{
			returnJson.put("state", state);
		}

		return new Pair<>(status, returnJson);
	}
}
