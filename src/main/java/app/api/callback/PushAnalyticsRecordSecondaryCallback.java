/*
 * Writes one debug log line for each outcome of an analytics record upload, tagged with the
 * record's name. Transport failures, 2xx responses and non-2xx responses each get their own
 * message, and none of them reaches a caller.
 */
package app.api.callback;

import android.util.Log;

import com.melvofen.android.utils.Logger;

public final class PushAnalyticsRecordSecondaryCallback implements retrofit2.Callback<okhttp3.ResponseBody> {
    /**
     * Appears in each log message. String concatenation prints a null name as "null".
     */
    public final String recordName;

    public PushAnalyticsRecordSecondaryCallback(String str) {

        this.recordName = str;
    }

    @Override
    public void onFailure(retrofit2.Call<okhttp3.ResponseBody> call, Throwable error) {

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(call, "call");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "error");

        Logger.log(Log.DEBUG, "MelvofenCloudApiHelper", "push analytics record " + this.recordName + " failure: " + error);
    }

    @Override
    public void onResponse(retrofit2.Call<okhttp3.ResponseBody> call, retrofit2.Response<okhttp3.ResponseBody> response) {

        // Success means a 2xx status. On other codes the error body is logged as an object and is
        // not read.
        if (ResponseUtils.checkSuccess(call, "call", response, "response")) {

            Logger.log(Log.DEBUG, "MelvofenCloudApiHelper", "push analytics record " + this.recordName + " success: " + response);

        } else {

            Logger.log(Log.DEBUG, "MelvofenCloudApiHelper", "push analytics record " + this.recordName + " failure: " + response.errorBody());
        }
    }
}
