/*
 * Passes a 2xx raw body, possibly null, to the delegate and turns every other outcome into
 * delegate.onError, without logging or reporting. Error bodies are read in one layout only, with
 * code and message in the first element of an "errors" array, whatever the status.
 */
package app.api.callback;

import app.api.ApiException;
import org.json.JSONObject;

public final class JsonErrorAltCallback implements retrofit2.Callback<okhttp3.ResponseBody> {

    public final ResultCallback delegate;

    public JsonErrorAltCallback(ResultCallback resultCallback) {

        this.delegate = resultCallback;
    }

    @Override
    public void onFailure(retrofit2.Call<okhttp3.ResponseBody> call, Throwable error) {

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(call, "call");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "error");

        // Transport failures pass through as the original Throwable, not wrapped in an
        // ApiException.
        this.delegate.onError(error);
    }

    @Override
    public void onResponse(retrofit2.Call<okhttp3.ResponseBody> call, retrofit2.Response<okhttp3.ResponseBody> response) {

        if (ResponseUtils.checkSuccess(call, "call", response, "response")) {

            this.delegate.onSuccess(response.body());

        } else {
            try {
                okhttp3.ResponseBody errorBody = response.errorBody();

                kotlin.jvm.internal.Intrinsics.checkNotNull(errorBody);

                String json = errorBody.string();

                JSONObject jSONObject = new JSONObject(json);
                // A body with code and message at the top level, an empty array or a missing key
                // throws here and ends in the catch.
                JSONObject jsonObject = jSONObject.getJSONArray("errors").getJSONObject(0);

                String string = jsonObject.getString("code");
                String string2 = jsonObject.getString("message");

                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string2, "errorMessage");

                ApiException exception = new ApiException(string2, string);

                this.delegate.onError(exception);

            } catch (Exception e) {

                // The fallback keeps only the HTTP status and drops the server's text; for
                // example, a 500 gives "Unknown Error" with code 500.
                ApiException exception2 = new ApiException("Unknown Error", response.raw().code());

                this.delegate.onError(exception2);
            }
        }
    }
}
