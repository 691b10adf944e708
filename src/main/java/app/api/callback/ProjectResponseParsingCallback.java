package app.api.callback;

import app.api.ApiException;
import app.api.ApiUserEmail;
import org.json.JSONObject;

/**
 * Passes a non-null body to delegate. Otherwise it builds an ApiException from the error body.
 */
public final class ProjectResponseParsingCallback implements ua.d_2<ApiUserEmail> {

    public final ResultCallback delegate;

    public ProjectResponseParsingCallback(ResultCallback resultCallback) {

        this.delegate = resultCallback;
    }

    @Override
    public void onFailure(ua.b_2<ApiUserEmail> call, Throwable error) {

        g2.e_2.h(call, "call");
        g2.e_2.h(error, "error");

        this.delegate.onError(error);
    }

    @Override
    public void onResponse(ua.b_2<ApiUserEmail> call, ua.z_2<ApiUserEmail> response) {

        // A passing response with a null body falls through to error-body parsing.
        if (ResponseUtils.checkSuccess(call, "call", response, "response")) {

            ApiUserEmail body = response.b;

            if (body != null) {

                this.delegate.onSuccess(body);
                return;
            }
        }
        try {
            v9.i0_2 errorBody = response.c;

            g2.e_2.f(errorBody);

            String json = errorBody.string();

            JSONObject jSONObject = new JSONObject(json);

            // Code and message are always read as top-level fields, whatever the code. An "errors"
            // array is not read.
            String string = jSONObject.getString("code");
            String string2 = jSONObject.getString("message");

            g2.e_2.g(string2, "errorMessage");

            ApiException exception = new ApiException(string2, string);

            this.delegate.onError(exception);

        } catch (Exception e) {

            ApiException exception2 = new ApiException("Unknown Error", response.a.g);

            this.delegate.onError(exception2);
        }
    }
}
