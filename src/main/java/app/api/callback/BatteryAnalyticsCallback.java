/*
 * Logs the result of a battery live-app analytics upload at debug level and does nothing else. No
 * caller gets a result back, so a failed push is not retried or shown to anyone from here.
 */
package app.api.callback;

import android.util.Log;

import com.melvofen.android.utils.Logger;

public final class BatteryAnalyticsCallback implements retrofit2.Callback<okhttp3.ResponseBody> {
    @Override
    public void onFailure(retrofit2.Call<okhttp3.ResponseBody> call, Throwable error) {

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(call, "call");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "error");

        Logger.log(Log.DEBUG, "MelvofenCloudApiHelper", "push battery liveapp analytics failure: " + error);
    }

    @Override
    public void onResponse(retrofit2.Call<okhttp3.ResponseBody> call, retrofit2.Response<okhttp3.ResponseBody> response) {

        // Any 2xx status counts as success. In both branches the Response object is logged, not
        // its body text, so a non-2xx case shows the status but not the server's message.
        if (ResponseUtils.checkSuccess(call, "call", response, "response")) {

            Logger.log(Log.DEBUG, "MelvofenCloudApiHelper", "push battery liveapp analytics success: " + response);

        } else {

            Logger.log(Log.DEBUG, "MelvofenCloudApiHelper", "push battery liveapp analytics failure: " + response);
        }
    }
}
