/*
 * Logs the outcome of a team-member live-app analytics push at debug level. It returns nothing and
 * triggers no retry or error report.
 */
package app.api.callback;

import android.util.Log;

import com.melvofen.android.utils.Logger;

public final class TeamMemberAnalyticsCallback implements retrofit2.Callback<okhttp3.ResponseBody> {
    @Override
    public void onFailure(retrofit2.Call<okhttp3.ResponseBody> call, Throwable error) {

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(call, "call");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "error");

        // Only the throwable's message is logged, so its type is dropped, and an error without a
        // message prints "null".
        Logger.log(Log.DEBUG, "MelvofenCloudApiHelper", "push team member liveapp analytics failure: " + error.getMessage());
    }

    @Override
    public void onResponse(retrofit2.Call<okhttp3.ResponseBody> call, retrofit2.Response<okhttp3.ResponseBody> response) {

        if (ResponseUtils.checkSuccess(call, "call", response, "response")) {

            Logger.log(Log.DEBUG, "MelvofenCloudApiHelper", "push team member liveapp analytics success: " + response);

        } else {

            // On non-2xx responses the HTTP reason phrase is logged, not the status code or the
            // body.
            Logger.log(Log.DEBUG, "MelvofenCloudApiHelper", "push team member liveapp analytics failure: " + response.raw().message());
        }
    }
}
