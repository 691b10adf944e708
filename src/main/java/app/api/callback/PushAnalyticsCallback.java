package app.api.callback;

import android.util.Log;

import com.melvofen.android.utils.Logger;

/**
 * Outcomes are only logged at debug level. Nothing is retried or passed to other code.
 */
public final class PushAnalyticsCallback implements ua.d_2<v9.i0_2> {
    @Override
    public void onFailure(ua.b_2<v9.i0_2> call, Throwable error) {

        g2.e_2.h(call, "call");
        g2.e_2.h(error, "error");

        Logger.log(Log.DEBUG, "MelvofenCloudApiHelper", "push analytics failure: " + error);
    }

    @Override
    public void onResponse(ua.b_2<v9.i0_2> call, ua.z_2<v9.i0_2> response) {

        if (ResponseUtils.checkSuccess(call, "call", response, "response")) {

            Logger.log(Log.DEBUG, "MelvofenCloudApiHelper", "push analytics success: " + response);

        } else {

            // On failure only response.c is appended, not the whole response.
            Logger.log(Log.DEBUG, "MelvofenCloudApiHelper", android.support.v4.media.c_2.a("push analytics failure: ").append(response.c).toString());
        }
    }
}
