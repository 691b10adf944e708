package app.robot.checkers;

import android.content.Context;

import app.network.check.CheckStatus;

import kotlin.coroutines.Continuation;

import kotlin.Pair;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for checks that return a status paired with a JSON report. The context argument is not kept
 * at this level.
 */
public abstract class HealthChecker
{
	public HealthChecker(Context context)
	{
	}

	public abstract Object check(Continuation<? super Pair<? extends CheckStatus, ? extends JSONObject>> continuation) throws JSONException;
}
