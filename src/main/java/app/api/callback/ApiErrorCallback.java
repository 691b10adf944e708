/*
 * Turns the outcome of a Retrofit ResponseBody call into a ResultCallback outcome. If
 * ResponseUtils.checkSuccess accepts the response, its body goes to onSuccess. Otherwise the error
 * body is parsed into an ApiException with the server's code and message: a 403 is read as a flat
 * object, and any other status as the first entry of an errors array. Any failure while reading or
 * parsing becomes an "Unknown Error" exception holding the HTTP status. Transport failures go
 * straight to onError.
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
public final class ApiErrorCallback implements Callback<ResponseBody> {
    public final ResultCallback callback;

    public ApiErrorCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (ResponseUtils.checkSuccess(call, "call", response, "response")) {
            callback.onSuccess(response.body());
            return;
        }
        try {
            // OkHttp's string() reads the whole error body and it can be read only once; a null
            // errorBody() throws here and ends in the catch below.
            String errorBody = response.errorBody().string();
            JSONObject object = new JSONObject(errorBody);
            String errorMessage = "";
            String code = "";
            // Example: 403 with {"code":"c1","message":"m1"} gives ApiException("m1","c1"); 422
            // with {"errors":[{"code":"c2","message":"m2"}]} gives ApiException("m2","c2").
            if (response.raw().code() == 403)
            {
                code = object.getString("code");
                errorMessage = object.getString("message");
            }
            else
            {
                JSONObject errorObject = object.getJSONArray("errors").getJSONObject(0);
                code = errorObject.getString("code");
                errorMessage = errorObject.getString("message");
            }
            ApiException exception = new ApiException(errorMessage, code);
            callback.onError(exception);
        } catch (Exception exception) {
            // Reached on a missing key, an empty errors array or a non-JSON body; this constructor
            // takes the int HTTP status in place of a string code.
            ApiException exception2 = new ApiException("Unknown Error", response.raw().code());
            callback.onError(exception2);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable error) {
        callback.onError(error);
    }
}
