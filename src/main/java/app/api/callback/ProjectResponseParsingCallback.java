/*
 * Hands a converted ApiUserEmail to the delegate, or reports failure through delegate.onError.
 * Unlike the errors-array parsers, it always reads code and message from the top level of the JSON
 * error body, whatever the status.
 */
package app.api.callback;

import app.api.ApiException;
import app.api.ApiUserEmail;
import org.json.JSONObject;

public final class ProjectResponseParsingCallback implements retrofit2.Callback<ApiUserEmail> {

    public final ResultCallback delegate;

    public ProjectResponseParsingCallback(ResultCallback resultCallback) {

        this.delegate = resultCallback;
    }

    @Override
    public void onFailure(retrofit2.Call<ApiUserEmail> call, Throwable error) {

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(call, "call");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "error");

        this.delegate.onError(error);
    }

    @Override
    public void onResponse(retrofit2.Call<ApiUserEmail> call, retrofit2.Response<ApiUserEmail> response) {

        if (ResponseUtils.checkSuccess(call, "call", response, "response")) {

            ApiUserEmail body = response.body();

            // An empty 2xx falls through to the error path instead of reaching onSuccess with
            // null.
            if (body != null) {

                this.delegate.onSuccess(body);
                return;
            }
        }
        try {
            okhttp3.ResponseBody errorBody = response.errorBody();

            kotlin.jvm.internal.Intrinsics.checkNotNull(errorBody);

            String json = errorBody.string();

            JSONObject jSONObject = new JSONObject(json);

            // Expects {"code":…,"message":…}. A body that uses an errors array lacks these keys
            // and throws JSONException.
            String string = jSONObject.getString("code");
            String string2 = jSONObject.getString("message");

            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string2, "errorMessage");

            ApiException exception = new ApiException(string2, string);

            this.delegate.onError(exception);

        } catch (Exception e) {

            // Any parse failure, or the missing error body of an empty 2xx, yields "Unknown Error"
            // with the HTTP status, for example 204.
            ApiException exception2 = new ApiException("Unknown Error", response.raw().code());

            this.delegate.onError(exception2);
        }
    }
}
