/*
 * Hands a converted ApiProjectData to the delegate, or reports an error through delegate.onError.
 * A network-level failure is forwarded as is. A non-2xx response is decoded from its JSON error
 * body into an ApiException, and the status picks which of two body shapes is read.
 */
package app.api.callback;

import app.api.ApiException;
import app.api.ApiProjectData;
import org.json.JSONObject;

public final class MemberResponseParsingCallback implements retrofit2.Callback<ApiProjectData> {
    public final ResultCallback delegate;

    public MemberResponseParsingCallback(ResultCallback resultCallback) {
        this.delegate = resultCallback;
    }

    @Override
    public void onFailure(retrofit2.Call<ApiProjectData> call, Throwable error) {

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(call, "call");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "error");

        this.delegate.onError(error);
    }

    @Override
    public void onResponse(retrofit2.Call<ApiProjectData> call, retrofit2.Response<ApiProjectData> response) {

        if (ResponseUtils.checkSuccess(call, "call", response, "response")) {

            ApiProjectData body = response.body();

            // Only a non-null body counts as success. An empty 2xx continues into the error
            // handling.
            if (body != null) {

                this.delegate.onSuccess(body);
                return;
            }
        }
        try {
            okhttp3.ResponseBody errorBody = response.errorBody();

            // For a 2xx, Retrofit leaves errorBody() null, so this check throws and the catch
            // handles it.
            kotlin.jvm.internal.Intrinsics.checkNotNull(errorBody);

            String json = errorBody.string();

            JSONObject jSONObject = new JSONObject(json);
            String string;
            String string2;

            // A 403 body is read as {"code","message"} at the top level. Any other status is read
            // as {"errors":[{"code","message"}]}, using only the first entry.
            if (response.raw().code() == 403) {

                string = jSONObject.getString("code");

                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string, "json.getString(\"code\")");

                string2 = jSONObject.getString("message");

                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string2, "json.getString(\"message\")");

            } else {

                JSONObject jsonObject = jSONObject.getJSONArray("errors").getJSONObject(0);

                string = jsonObject.getString("code");

                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string, "errorBody.getString(\"code\")");

                string2 = jsonObject.getString("message");

                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string2, "errorBody.getString(\"message\")");
            }
            // The message and the code string both come from the server text.
            ApiException exception = new ApiException(string2, string);

            this.delegate.onError(exception);

        } catch (Exception e) {

            // Reached when the body is missing, is not JSON or lacks a field. The status code is
            // kept, for example 404 becomes "Unknown Error" with 404.
            ApiException exception2 = new ApiException("Unknown Error", response.raw().code());

            this.delegate.onError(exception2);
        }
    }
}
