/*
 * A health check that probes the cloud API by fetching details for the signed-in user and reports
 * the outcome as a JSON entry named Pubnub. The work runs in a coroutine moved onto the IO
 * dispatcher, so the network call stays off the caller's thread. The caller is suspended until
 * that coroutine returns its status and JSON pair.
 */
package app.robot.checkers;

import android.content.Context;

import app.api.callback.MelvofenCloudApiHelper;


import app.network.check.CheckStatus;

import kotlin.coroutines.Continuation;

import kotlin.Pair;
import kotlin.Unit;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.jvm.internal.DebugMetadata;

import kotlin.NoWhenBranchMatchedException;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;

import app.login.AccountHelper;


import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public final class PubnubChecker extends HealthChecker
{
	public final Context context;

	public PubnubChecker(Context context)
	{
		super(context);
		Intrinsics.checkNotNullParameter(context, "context");
		this.context = context;
	}

	@Override
	public Object check(Continuation<? super Pair<? extends CheckStatus, ? extends JSONObject>> continuation)
	{
		@DebugMetadata(
			c = "com.melvofen.android.robot.check_network.checkers.PubnubChecker$performCheck$2",
			f = "PubnubChecker.kt",
			l = {},
			m = "invokeSuspend"
		)
		final class PubnubCheckCoroutine extends SuspendLambda implements Function2<Object, Object, Object>
		{
			PubnubCheckCoroutine(Continuation continuation)
			{
				super(2, continuation);
			}

			@Override
			public final Continuation<Unit> create(Object object, Continuation completion)
			{
				Intrinsics.checkNotNullParameter(completion, "completion");
				return (Continuation)new PubnubCheckCoroutine(completion);
			}

			@Override
			public final Object invoke(Object object, Object object2)
			{
				Continuation continuation = (Continuation)object2;
				Intrinsics.checkNotNullParameter(continuation, "completion");
				// Runs a fresh copy's body directly, with Unit as its resumed value.
				return (new PubnubCheckCoroutine(continuation)).invokeSuspend(Unit.INSTANCE);
			}

			@Override
			public final Object invokeSuspend(Object object)
			{
				try
				{
					kotlin.ResultKt.throwOnFailure(object);
					CheckStatus status;
					try
					{
						AccountHelper accountHelperCompanion = AccountHelper.INSTANCE;
						// A missing remote id is turned into an IOException, so it ends in the
						// same error status as a failed fetch.
						String userId = AccountHelper.INSTANCE.getSession().getRemoteId();
						if (userId == null)
						{
							throw (new IOException());
						}
						MelvofenCloudApiHelper apiHelper = MelvofenCloudApiHelper.INSTANCE;
						Context context = PubnubChecker.this.context;
						// The check counts as ok only if this call completes without an
						// IOException; its return value is ignored.
						apiHelper.fetchDetails(context, userId, 1);
						status = CheckStatus.ok;
					}
					catch (IOException ex)
					{
						// Only an IOException maps to error; any other exception leaves through
						// the outer catch and fails the check call itself.
						status = CheckStatus.error;
					}
					Intrinsics.checkNotNullParameter("Pubnub", "name");
					Intrinsics.checkNotNullParameter(status, "state");
					String state;
					// Ordinals 0 to 2 map to success, warning and error; ordinal 3 leaves out the
					// state key.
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
					returnJson.put("name", "Pubnub");
					if (state != null)
					{
						returnJson.put("state", state)
						;
					}
					return new Pair(status, returnJson);
				}
				catch (Throwable throwable)
				{
					// invokeSuspend cannot declare the checked JSONException, so it is rethrown unchecked
					throw rethrow(throwable);
				}
			}

			// Throws the given throwable unchanged: the cast to T is erased at runtime, so nothing
			// is wrapped and checked exceptions pass without being declared. The RuntimeException
			// return type only lets callers write throw in front of the call.
			@SuppressWarnings("unchecked")
			private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
			{
				throw (T) thrown;
			}
		}

		// withContext suspends the caller until the body's Pair is ready and returns that Pair;
		// the instance passed here serves as a template, from which create makes the running copy
		// with the real completion.
		return BuildersKt.withContext(Dispatchers.getIO(), new PubnubCheckCoroutine(null), continuation);
	}
}
