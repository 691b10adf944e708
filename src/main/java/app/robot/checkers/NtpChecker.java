/*
 * A health check whose mode chooses between a fixed Documents entry that always succeeds and a
 * clock check reporting whether the app's time provider has been initialized.
 */
package app.robot.checkers;

import android.content.Context;

import com.melvofen.android.MelvofenCapture;

import app.network.check.CheckStatus;

import kotlin.coroutines.Continuation;

import kotlin.Pair;

import kotlin.NoWhenBranchMatchedException;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class NtpChecker extends HealthChecker
{
	/**
	 * Zero selects the Documents entry, and every other value selects the clock check.
	 */
	public final int mode;

	public NtpChecker(Context context, int mode)
	{
		super(context);
		this.mode = mode;
		Intrinsics.checkNotNullParameter(context, "context");
	}

	@Override
	public Object check(Continuation<? super Pair<? extends CheckStatus, ? extends JSONObject>> continuation) throws JSONException
	{
		switch (mode)
		{
			case 0:
			{
				// This path reads no device or clock state and always returns ok with the state
				// success.
				JSONObject json = new JSONObject();
				json.put("name", "Documents");
				json.put("state", "success");

				return new Pair<>(CheckStatus.ok, json);
			}
			default:
			{
				CheckStatus status = CheckStatus.error;
				String description;

				MelvofenCapture capture = MelvofenCapture.getInstance();
				// Status depends only on the time provider's initialized flag: false gives error
				// plus a description, and true gives ok with no description key.
				boolean timeInitialized = capture.getTimeProvider().isInitialized();
				if (!timeInitialized)
				{
					status = CheckStatus.error;
				}
				else
				{
					status = CheckStatus.ok;
				}
				if (status == CheckStatus.error)
				{
					description = "TrueTime not initialized";
				}
				else
				{
					description = null;
				}
				String state;
				// Ordinals 0 to 2 map to success, warning and error; ordinal 3 leaves out the
				// state key, and any other ordinal throws.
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

				JSONObject json = new JSONObject();
				json.put("name", "Ntp");
				if (description != null)
				{
					json.put("description", description);
				}
				if (state != null)
				{
					json.put("state", state);
				}

				return new Pair(status, json);
			}
		}
	}
}
