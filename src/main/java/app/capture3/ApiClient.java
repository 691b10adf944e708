/*
 * Abstract base for session clients that holds an Android Context and declares hooks to stop and
 * update a session. Its static helper restarts a server session by PIN through a Retrofit call
 * authorized by the current account token.
 */
package app.capture3;

import android.content.Context;

import java.io.IOException;
import java.util.Objects;

import app.api.MultiCamChannelConfig;
import app.api.callback.MelvofenCloudApiHelper;
import retrofit2.Response;
import app.login.AccountHelper;
import kotlin.jvm.internal.Intrinsics;

public abstract class ApiClient {
    public final Context context;

    public ApiClient(Context context) {
        this.context = context;
    }

    public abstract void stopSession();

    public abstract void updateSession(String slideId, boolean recordState, Double recordStateChangeTime);

    public static MultiCamChannelConfig fetchSession$default(ApiClient apiClient, String str, int i, int flag, int mask, Object obj) throws IOException {
        // Bit 2 of mask forces i to 1; for example, the arguments (pin, 0, 0, 2) send
        // restartMulticam(pin, 1, 0).
        if ((mask & 2) != 0) {
            i = 1;
        }
        Objects.requireNonNull(apiClient);
        Intrinsics.checkNotNullParameter(str, "pinCode");
        Response<MultiCamChannelConfig> execute = MelvofenCloudApiHelper.INSTANCE.createApi(apiClient.context, AccountHelper.INSTANCE.getSession().getToken()).restartMulticam(str, i, flag).execute();
        Intrinsics.checkNotNullExpressionValue(execute, "response");
        // A failed status and a null body both become IOException, the same type execute throws on
        // transport errors, so callers handle one failure type.
        if (execute.isSuccessful()) {
            Object body = execute.body();
            if (body != null) {
                return (MultiCamChannelConfig) body;
            }
        }
        throw new IOException();
    }
}
