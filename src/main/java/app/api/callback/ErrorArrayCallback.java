/*
 * Passes a successful ResponseBody with a non-null body to a ResultCallback. Any other response is
 * turned into an ApiException built from the first entry of the errors array in the error body. If
 * parsing fails, an "Unknown Error" exception with the HTTP status is used instead. Transport
 * failures are forwarded unchanged.
 */
package app.api.callback;

import app.api.ApiException;
import okhttp3.ResponseBody;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handle [errors] array
 */
public final class ErrorArrayCallback implements Callback<ResponseBody> {
    public final ResultCallback callback;

    public ErrorArrayCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // When checkSuccess passes but body() is null, control falls through to the error parsing
        // below rather than reporting success.
        if (ResponseUtils.checkSuccess(call, "call", response, "response") && response.body() != null) {
            callback.onSuccess(response.body());
            return;
        }
        try {
            String errorBody = response.errorBody().string();
            JSONObject object = new JSONObject(errorBody);
            // Only errors[0] is used; an empty array or a missing key throws JSONException, which
            // the catch turns into Unknown Error with the status.
            JSONObject errorObject = object.getJSONArray("errors").getJSONObject(0);
            String code = errorObject.getString("code");
            String errorMessage = errorObject.getString("message");
            ApiException exception = new ApiException(errorMessage, code);
            callback.onError(exception);
        } catch (Exception exception) {
            ApiException exception2 = new ApiException("Unknown Error", response.raw().code());
            callback.onError(exception2);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable error) {
        callback.onError(error);
    }
}
