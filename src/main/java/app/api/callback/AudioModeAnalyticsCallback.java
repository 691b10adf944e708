/*
 * Logs the result of an analytics request at level 3 under the MelvofenCloudApiHelper tag and
 * passes nothing on to any other object.
 */
package app.api.callback;

import com.melvofen.android.utils.Logger;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class AudioModeAnalyticsCallback implements Callback<ResponseBody> {

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (ResponseUtils.checkSuccess(call, "call", response, "response")) {
            Logger.log(3, "MelvofenCloudApiHelper", "push analytics audio mode success: " + response);
        } else {
            // The error body is concatenated as an object and is never read with string(), so its
            // content is not consumed here.
            String s = "push analytics audio mode failure: " + response.errorBody();
            Logger.log(3, "MelvofenCloudApiHelper", s);

        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable error) {
        String s = "push analytics audio mode failure: " + error;
        Logger.log(3, "MelvofenCloudApiHelper", s);

    }
}
