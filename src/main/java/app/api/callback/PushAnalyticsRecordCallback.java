package app.api.callback;

import android.util.Log;

import com.melvofen.android.utils.Logger;

/**
 * Logs the result of pushing one named analytics record. recordName only labels the log lines, and
 * a null name prints as "null".
 */
public final class PushAnalyticsRecordCallback implements ua.d_2<v9.i0_2> {
    public final String recordName;

    public PushAnalyticsRecordCallback(String str) {

        this.recordName = str;
    }

    @Override
    public void onFailure(ua.b_2<v9.i0_2> call, Throwable error) {

        g2.e_2.h(call, "call");
        g2.e_2.h(error, "error");

        Logger.log(Log.DEBUG, "MelvofenCloudApiHelper", "push analytics record " + recordName + " failure: " + error);
    }

    @Override
    public void onResponse(ua.b_2<v9.i0_2> call, ua.z_2<v9.i0_2> response) {

        if (ResponseUtils.checkSuccess(call, "call", response, "response")) {

            Logger.log(Log.DEBUG, "MelvofenCloudApiHelper", android.support.v4.media.c_2.a("push analytics record ").append(recordName).append(" success: ").append(response).toString());

        } else {

            // The failure line appends response.c, while the success line appends the whole
            // response.
            Logger.log(Log.DEBUG, "MelvofenCloudApiHelper", android.support.v4.media.c_2.a("push analytics record ").append(recordName).append(" failure: ").append(response.c).toString());
        }
    }
}
