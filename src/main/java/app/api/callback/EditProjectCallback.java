/*
 * Adapts a raw-body Retrofit call to a ResultCallback. A 2xx that has a body is passed on as the
 * ResponseBody. Every other outcome becomes onError, and transport failures and unparsable error
 * bodies are also sent to ErrorReporter.
 */
package app.api.callback;

import app.api.ApiException;
import reporting.ErrorReporter;
import org.json.JSONObject;

public final class EditProjectCallback implements retrofit2.Callback<okhttp3.ResponseBody> {

    public final ResultCallback delegate;

    public EditProjectCallback(ResultCallback resultCallback) {

        this.delegate = resultCallback;
    }

    @Override
    public void onFailure(retrofit2.Call<okhttp3.ResponseBody> call, Throwable error) {

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(call, "call");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "error");

        ErrorReporter.report(error, "error", "edit project request failed");

        this.delegate.onError(error);
    }

    @Override
    public void onResponse(retrofit2.Call<okhttp3.ResponseBody> call, retrofit2.Response<okhttp3.ResponseBody> response) {

        // A 2xx whose body is null does not return here; it falls through to the error parsing
        // below.
        if (ResponseUtils.checkSuccess(call, "call", response, "response")) {

            okhttp3.ResponseBody body = response.body();

            if (body != null) {

                this.delegate.onSuccess(body);
                return;
            }
        }
        try {
            okhttp3.ResponseBody errorBody = response.errorBody();

            // Retrofit provides no error body for 2xx responses. An empty success therefore throws
            // here and ends in the catch.
            kotlin.jvm.internal.Intrinsics.checkNotNull(errorBody);

            String json = errorBody.string();

            JSONObject jSONObject = new JSONObject(json);
            // Expects {"errors":[{"code":…,"message":…}]}. Only the first entry is read, and a
            // missing key or an empty array throws JSONException.
            JSONObject jsonObject = jSONObject.getJSONArray("errors").getJSONObject(0);

            String string = jsonObject.getString("code");
            String string2 = jsonObject.getString("message");
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string2, "errorMessage");

            ApiException exception = new ApiException(string2, string);

            this.delegate.onError(exception);

        } catch (Exception e) {

            // Any failure above yields "Unknown Error" with the HTTP status, for example 204 for
            // an empty success. The cause is also reported.
            ApiException exception2 = new ApiException("Unknown Error", response.raw().code());

            ErrorReporter.report(e, "error", "edit project request failed");

            this.delegate.onError(exception2);
        }
    }
}
