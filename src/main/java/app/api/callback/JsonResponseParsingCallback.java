/*
 * Delivers a parsed ApiShareGroup to a ResultCallback or turns the failure into an error.
 * Retrofit's converter builds the success body. For other responses the raw error body is parsed
 * here with org.json: 403 uses a top-level layout and other codes use an errors-array layout.
 * Transport failures are passed through untouched.
 */
package app.api.callback;

import app.api.ApiException;
import app.api.ApiShareGroup;
import org.json.JSONObject;

public final class JsonResponseParsingCallback implements retrofit2.Callback<ApiShareGroup> {
    public final ResultCallback delegate;

    public JsonResponseParsingCallback(ResultCallback resultCallback) {
        this.delegate = resultCallback;
    }

    @Override
    public void onFailure(retrofit2.Call<ApiShareGroup> call, Throwable error) {

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(call, "call");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "error");

        this.delegate.onError(error);
    }

    @Override
    public void onResponse(retrofit2.Call<ApiShareGroup> call, retrofit2.Response<ApiShareGroup> response) {

        String string;
        String string2;

        if (ResponseUtils.checkSuccess(call, "call", response, "response")) {

            ApiShareGroup body = response.body();

            // A 2xx with a null body is not passed on; it falls through to the error parsing.
            if (body != null) {

                this.delegate.onSuccess(body);
                return;
            }
        }
        try {
            okhttp3.ResponseBody errorBody = response.errorBody();

            // Successful responses have no error body, so the null-body case throws here and is
            // caught below.
            kotlin.jvm.internal.Intrinsics.checkNotNull(errorBody);

            String json = errorBody.string();

            JSONObject json2 = new JSONObject(json);

            // 403 puts code and message at the top level, while other statuses wrap them in
            // errors[0]. Using the wrong layout raises JSONException.
            if (response.raw().code() == 403) {

                string = json2.getString("code");

                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string, "json.getString(\"code\")");

                string2 = json2.getString("message");

                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string2, "json.getString(\"message\")");

            } else {

                JSONObject errorCode = json2.getJSONArray("errors").getJSONObject(0);

                string = errorCode.getString("code");

                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string, "errorBody.getString(\"code\")");

                string2 = errorCode.getString("message");

                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string2, "errorBody.getString(\"message\")");
            }

            // The message goes first and the server's code string second.
            ApiException exception = new ApiException(string2, string);

            this.delegate.onError(exception);

        } catch (Exception e) {

            // For example, an empty 204 gives "Unknown Error" with code 204. A 502 HTML page gives
            // the same message with 502.
            ApiException exception2 = new ApiException("Unknown Error", response.raw().code());

            this.delegate.onError(exception2);
        }
    }
}
