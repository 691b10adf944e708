/*
 * Forwards a raw-body result to a ResultCallback. Any 2xx passes response.body() on unchanged, and
 * every other outcome becomes onError. For non-2xx responses the JSON error body is turned into an
 * ApiException, read in one of two layouts chosen by the status code. When the body cannot be read
 * or parsed, a generic exception carrying the status is used instead.
 */
package app.api.callback;

import app.api.ApiException;
import org.json.JSONObject;

public final class ErrorParsingCallback implements retrofit2.Callback<okhttp3.ResponseBody> {
    public final ResultCallback delegate;

    public ErrorParsingCallback(ResultCallback resultCallback) {
        this.delegate = resultCallback;
    }

    @Override
    public void onFailure(retrofit2.Call<okhttp3.ResponseBody> call, Throwable error) {

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(call, "call");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "error");

        this.delegate.onError(error);
    }

    @Override
    public void onResponse(retrofit2.Call<okhttp3.ResponseBody> call, retrofit2.Response<okhttp3.ResponseBody> response) {

        if (ResponseUtils.checkSuccess(call, "call", response, "response")) {

            // There is no null check here, so an empty 2xx reaches onSuccess with null.
            this.delegate.onSuccess(response.body());

        } else {
            try {
                okhttp3.ResponseBody errorBody = response.errorBody();

                kotlin.jvm.internal.Intrinsics.checkNotNull(errorBody);

                // string() reads and consumes the body stream, so the error body can be read only
                // once.
                String json = errorBody.string();

                JSONObject jSONObject = new JSONObject(json);
                String string;
                String string2;

                // 403 bodies carry code and message at the top level. Other statuses nest them in
                // the first element of an "errors" array.
                if (response.raw().code() == 403) {

                    string = jSONObject.getString("code");

                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string, "json.getString(\"code\")");

                    string2 = jSONObject.getString("message");

                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string2, "json.getString(\"message\")");

                } else {

                    JSONObject jSONObject2 = jSONObject.getJSONArray("errors").getJSONObject(0);

                    string = jSONObject2.getString("code");

                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string, "errorBody.getString(\"code\")");

                    string2 = jSONObject2.getString("message");

                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string2, "errorBody.getString(\"message\")");
                }

                // The message comes first and the server's code string second.
                ApiException exception = new ApiException(string2, string);

                this.delegate.onError(exception);

            } catch (Exception e) {

                // A null error body, non-JSON text or a missing field lands here. For example, a
                // 502 returning an HTML page gives "Unknown Error" with code 502.
                ApiException exception2 = new ApiException("Unknown Error", response.raw().code());

                this.delegate.onError(exception2);
            }
        }
    }
}
