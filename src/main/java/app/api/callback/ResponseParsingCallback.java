/*
 * Passes a converted UserRoles body to a ResultCallback, or ends in delegate.onError. A transport
 * failure is forwarded unchanged. A non-2xx response has its JSON error body parsed with org.json
 * into an ApiException, and a 403 is read differently from other statuses. If reading fails, a
 * generic exception carrying only the HTTP status is built instead.
 */
package app.api.callback;

import app.api.ApiException;
import app.api.UserRoles;
import org.json.JSONObject;

public final class ResponseParsingCallback implements retrofit2.Callback<UserRoles> {

    public final ResultCallback delegate;

    public ResponseParsingCallback(ResultCallback resultCallback) {

        this.delegate = resultCallback;
    }

    @Override
    public void onFailure(retrofit2.Call<UserRoles> call, Throwable error) {

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(call, "call");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "error");

        this.delegate.onError(error);
    }

    @Override
    public void onResponse(retrofit2.Call<UserRoles> call, retrofit2.Response<UserRoles> response) {

        if (ResponseUtils.checkSuccess(call, "call", response, "response")) {

            UserRoles body = response.body();
            // An empty 2xx body is not treated as success and goes on to the error handling.
            if (body != null) {

                this.delegate.onSuccess(body);
                return;
            }
        }
        try {
            okhttp3.ResponseBody errorBody = response.errorBody();

            // An empty 2xx has no error body, so this throws and the catch turns it into the
            // generic exception.
            kotlin.jvm.internal.Intrinsics.checkNotNull(errorBody);

            String json = errorBody.string();

            JSONObject jSONObject = new JSONObject(json);
            String string;
            String string2;

            // A 403 body holds code and message directly. Any other status holds them in the first
            // object of the "errors" array.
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

            // The server message is the first argument and its code string the second.
            ApiException exception = new ApiException(string2, string);

            this.delegate.onError(exception);

        } catch (Exception e) {

            // For example, a 503 whose body is not JSON yields "Unknown Error" with code 503.
            ApiException exception2 = new ApiException("Unknown Error", response.raw().code());

            this.delegate.onError(exception2);
        }
    }
}
