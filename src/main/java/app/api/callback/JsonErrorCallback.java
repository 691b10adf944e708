package app.api.callback;

import app.api.ApiException;
import org.json.JSONObject;

/**
 * Converts a failed response's JSON error body into an ApiException for delegate.
 */
public final class JsonErrorCallback implements ua.d_2<v9.i0_2> {
    public final ResultCallback delegate;

    public JsonErrorCallback(ResultCallback resultCallback) {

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
                // Code and message always come from the first "errors" entry. Top-level fields are
                // never read.
                JSONObject jsonObject = jSONObject.getJSONArray("errors").getJSONObject(0);

                String string = jsonObject.getString("code");
                String string2 = jsonObject.getString("message");
                g2.e_2.g(string2, "errorMessage");

                ApiException exception = new ApiException(string2, string);

                this.delegate.onError(exception);

            } catch (Exception e) {

                ApiException exception2 = new ApiException("Unknown Error", response.a.g);

                this.delegate.onError(exception2);
            }
        }
    }
}
