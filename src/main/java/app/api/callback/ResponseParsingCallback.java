package app.api.callback;

import app.api.ApiException;
import app.api.UserRoles;
import org.json.JSONObject;

/**
 * Passes a non-null UserRoles body to delegate. Every other outcome becomes a delegate error.
 */
public final class ResponseParsingCallback implements ua.d_2<UserRoles> {

    public final ResultCallback delegate;

    public ResponseParsingCallback(ResultCallback resultCallback) {

        this.delegate = resultCallback;
    }

    @Override
    public void onFailure(ua.b_2<UserRoles> call, Throwable error) {

        g2.e_2.h(call, "call");
        g2.e_2.h(error, "error");

        this.delegate.onError(error);
    }

    @Override
    public void onResponse(ua.b_2<UserRoles> call, ua.z_2<UserRoles> response) {

        // A passing response with a null body falls through to error-body parsing.
        if (ResponseUtils.checkSuccess(call, "call", response, "response")) {

            UserRoles body = response.b;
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
            String string;
            String string2;

            // For 403, code and message are top-level fields. For other codes they come from the
            // first "errors" entry, for example {"errors":[{"code":"c","message":"m"}]}.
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
