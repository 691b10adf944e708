package app.api.callback;

import app.api.ApiException;
import org.json.JSONObject;

/**
 * Turns a failed response's JSON error body into an ApiException for delegate. Transport failures
 * pass their throwable through unchanged.
 */
public final class ErrorParsingCallback implements ua.d_2<v9.i0_2> {
    public final ResultCallback delegate;

    public ErrorParsingCallback(ResultCallback resultCallback) {
        this.delegate = resultCallback;
    }

    @Override
    public void onFailure(ua.b_2<v9.i0_2> call, Throwable error) {

        g2.e_2.h(call, "call");
        g2.e_2.h(error, "error");

        this.delegate.onError(error);
    }

    @Override
    public void onResponse(ua.b_2<v9.i0_2> call, ua.z_2<v9.i0_2> response) {

        // A passing response goes to onSuccess even when response.b is null.
        if (ResponseUtils.checkSuccess(call, "call", response, "response")) {

            this.delegate.onSuccess(response.b);

        } else {
            try {
                v9.i0_2 errorBody = response.c;

                g2.e_2.f(errorBody);

                String json = errorBody.string();

                JSONObject jSONObject = new JSONObject(json);
                String string;
                String string2;

                // For 403, code and message are top-level fields. Otherwise they come from the
                // first "errors" entry, for example {"errors":[{"code":"x","message":"y"}]}.
                if (response.a.g == 403) {

                    string = jSONObject.getString("code");

                    g2.e_2.g(string, "json.getString(\"code\")");

                    string2 = jSONObject.getString("message");

                    g2.e_2.g(string2, "json.getString(\"message\")");

                } else {

                    JSONObject jSONObject2 = jSONObject.getJSONArray("errors").getJSONObject(0);

                    string = jSONObject2.getString("code");

                    g2.e_2.g(string, "errorBody.getString(\"code\")");

                    string2 = jSONObject2.getString("message");

                    g2.e_2.g(string2, "errorBody.getString(\"message\")");
                }

                ApiException exception = new ApiException(string2, string);

                this.delegate.onError(exception);

            } catch (Exception e) {

                ApiException exception2 = new ApiException("Unknown Error", response.a.g);

                this.delegate.onError(exception2);
            }
        }
    }
}
