/*
 * Logs the outcome of pushing one named analytics record at debug level. The record name is in
 * every message, so entries for different records can be told apart. Callers receive nothing back.
 */
package app.api.callback;

import android.util.Log;

import com.melvofen.android.utils.Logger;

public final class PushAnalyticsRecordAltCallback implements retrofit2.Callback<okhttp3.ResponseBody> {

    /**
     * Used only inside log messages. A null name is printed as "null" by string concatenation.
     */
    public final String recordName;

    public PushAnalyticsRecordAltCallback(String str) {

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

        if (ResponseUtils.checkSuccess(call, "call", response, "response")) {

            Logger.log(Log.DEBUG, "MelvofenCloudApiHelper", "push analytics record " + this.recordName + " success: " + response);

        } else {

            // Non-2xx responses log the error-body object without reading its contents.
            Logger.log(Log.DEBUG, "MelvofenCloudApiHelper", "push analytics record " + this.recordName + " failure: " + response.errorBody());
        }
    }
}
