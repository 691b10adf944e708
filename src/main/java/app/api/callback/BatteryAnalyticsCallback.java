package app.api.callback;

import android.util.Log;

import com.melvofen.android.utils.Logger;

/**
 * Outcomes are only logged at debug level. Nothing is retried or passed on.
 */
public final class BatteryAnalyticsCallback implements ua.d_2<v9.i0_2> {
    @Override
    public void onFailure(ua.b_2<v9.i0_2> call, Throwable error) {

        g2.e_2.h(call, "call");
        g2.e_2.h(error, "error");

        Logger.log(Log.DEBUG, "MelvofenCloudApiHelper", "push battery liveapp analytics failure: " + error);
    }

    @Override
    public void onResponse(ua.b_2<v9.i0_2> call, ua.z_2<v9.i0_2> response) {

        // A response failing checkSuccess is logged whole here, not its error body.
        if (ResponseUtils.checkSuccess(call, "call", response, "response")) {

            Logger.log(Log.DEBUG, "MelvofenCloudApiHelper", "push battery liveapp analytics success: " + response);

        } else {

            Logger.log(Log.DEBUG, "MelvofenCloudApiHelper", "push battery liveapp analytics failure: " + response);
        }
    }
}
