package app.api.callback;

import app.api.ApiException;
import app.api.ApiShareGroup;
import org.json.JSONObject;

/**
 * Passes a non-null ApiShareGroup body to delegate. Every other outcome becomes a delegate error.
 */
public final class JsonResponseParsingCallback implements ua.d_2<ApiShareGroup> {
    public final ResultCallback delegate;

    public JsonResponseParsingCallback(ResultCallback resultCallback) {
        this.delegate = resultCallback;
    }

    @Override
    public void onFailure(ua.b_2<ApiShareGroup> call, Throwable error) {

        g2.e_2.h(call, "call");
        g2.e_2.h(error, "error");

        this.delegate.onError(error);
    }

    @Override
    public void onResponse(ua.b_2<ApiShareGroup> call, ua.z_2<ApiShareGroup> response) {

        String string;
        String string2;

        // A passing response with a null body falls through to error-body parsing.
        if (ResponseUtils.checkSuccess(call, "call", response, "response")) {

            ApiShareGroup body = response.b;

            if (body != null) {

                this.delegate.onSuccess(body);
                return;
            }
        }
        try {
            v9.i0_2 errorBody = response.c;

            g2.e_2.f(errorBody);

            String json = errorBody.string();

            JSONObject json2 = new JSONObject(json);

            // For 403, code and message are top-level fields. For other codes they come from the
            // first "errors" entry, for example {"errors":[{"code":"c","message":"m"}]}.
            if (response.a.g == 403) {

                string = json2.getString("code");

                g2.e_2.g(string, "json.getString(\"code\")");

                string2 = json2.getString("message");

                g2.e_2.g(string2, "json.getString(\"message\")");

            } else {

                JSONObject errorCode = json2.getJSONArray("errors").getJSONObject(0);

                string = errorCode.getString("code");

                g2.e_2.g(string, "errorBody.getString(\"code\")");

                string2 = errorCode.getString("message");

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
