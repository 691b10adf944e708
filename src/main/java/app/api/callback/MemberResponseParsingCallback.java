package app.api.callback;

import app.api.ApiException;
import app.api.ApiProjectData;
import org.json.JSONObject;

/**
 * Passes a non-null body to delegate. Otherwise it parses the error body into an ApiException.
 */
public final class MemberResponseParsingCallback implements ua.d_2<ApiProjectData> {
    public final ResultCallback delegate;

    public MemberResponseParsingCallback(ResultCallback resultCallback) {
        this.delegate = resultCallback;
    }

    @Override
    public void onFailure(ua.b_2<ApiProjectData> call, Throwable error) {

        g2.e_2.h(call, "call");
        g2.e_2.h(error, "error");

        this.delegate.onError(error);
    }

    @Override
    public void onResponse(ua.b_2<ApiProjectData> call, ua.z_2<ApiProjectData> response) {

        // A passing response with a null body falls through to error-body parsing.
        if (ResponseUtils.checkSuccess(call, "call", response, "response")) {

            ApiProjectData body = response.b;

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

            // For 403, code and message sit at the top level. For other codes they are read from
            // the first "errors" entry.
            if (response.a.g == 403) {

                string = jSONObject.getString("code");

                g2.e_2.g(string, "json.getString(\"code\")");

                string2 = jSONObject.getString("message");

                g2.e_2.g(string2, "json.getString(\"message\")");

            } else {

                JSONObject jsonObject = jSONObject.getJSONArray("errors").getJSONObject(0);

                string = jsonObject.getString("code");

                g2.e_2.g(string, "errorBody.getString(\"code\")");

                string2 = jsonObject.getString("message");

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
