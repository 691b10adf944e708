/*
 * Delivers an ApiShareLink reply to a ResultCallback. A response that checkSuccess accepts and
 * that has a body goes to onSuccess. Any other response has its error body parsed: a 403 as a flat
 * object with code and message, other statuses through the first errors entry. A parse failure
 * becomes "Unknown Error" with the HTTP status.
 */
package app.api.callback;

import app.api.ApiException;
import app.api.ApiShareLink;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * [ApiShareLink] callback
 */
public final class PublicShareCallback implements Callback<ApiShareLink> {

    public final ResultCallback callback;

    public PublicShareCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call<ApiShareLink> call, Throwable error) {
        callback.onError(error);

    }

    @Override
    public void onResponse(Call<ApiShareLink> call, Response<ApiShareLink> response) {
        // A missing body on an accepted response drops into the error branch, where errorBody() is
        // read in its place.
        if (ResponseUtils.checkSuccess(call, "call", response, "response") && response.body() != null) {
            callback.onSuccess(response.body());
        } else {
            try {
                String errorBody = response.errorBody().string();
                JSONObject object = new JSONObject(errorBody);
                String errorMessage = "";
                String code = "";
                // Example: 403 with {"code":"c","message":"m"} gives ApiException("m","c"); a 404
                // whose JSON lacks an errors array throws and ends as Unknown Error with 404.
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
                ApiException exception2 = new ApiException("Unknown Error", response.raw().code());
                callback.onError(exception2);
            }
        }
    }
}
