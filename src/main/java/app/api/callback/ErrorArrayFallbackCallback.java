/*
 * Same flow as ErrorArrayCallback. A successful response with a body reaches onSuccess. Otherwise
 * the first errors entry becomes an ApiException carrying its code and message. An unreadable or
 * unexpected error body falls back to "Unknown Error" with the HTTP status, and transport failures
 * go to onError as they are.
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
public final class ErrorArrayFallbackCallback implements Callback<ResponseBody> {
    public final ResultCallback callback;

    public ErrorArrayFallbackCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // A null body on an accepted response is treated like an error and parsed from
        // errorBody().
        if (ResponseUtils.checkSuccess(call, "call", response, "response") && response.body() != null) {
            callback.onSuccess(response.body());
            return;
        }
        try {
            String errorBody = response.errorBody().string();
            JSONObject object = new JSONObject(errorBody);
            // Example: {"errors":[{"code":"c","message":"m"},{...}]} gives ApiException("m","c");
            // later entries are ignored.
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
