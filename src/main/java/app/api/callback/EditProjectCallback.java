package app.api.callback;

import app.api.ApiException;
import app.reporting.ErrorReporter;
import org.json.JSONObject;

/**
 * Passes a non-null body to delegate. Every other outcome becomes a delegate error, and failures
 * are also reported.
 */
public final class EditProjectCallback implements ua.d_2<v9.i0_2> {

    public final ResultCallback delegate;

    public EditProjectCallback(ResultCallback resultCallback) {

        this.delegate = resultCallback;
    }

    @Override
    public void onFailure(ua.b_2<v9.i0_2> call, Throwable error) {

        g2.e_2.h(call, "call");
        g2.e_2.h(error, "error");

        ErrorReporter.reportError(error, "error", "edit project request failed");

        this.delegate.onError(error);
    }

    @Override
    public void onResponse(ua.b_2<v9.i0_2> call, ua.z_2<v9.i0_2> response) {

        // A passing response with a null body falls through to error-body parsing below.
        if (ResponseUtils.checkSuccess(call, "call", response, "response")) {

            v9.i0_2 body = response.b;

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
            // Only the "errors" array form is read. A 403 gets no special top-level handling here.
            JSONObject jsonObject = jSONObject.getJSONArray("errors").getJSONObject(0);

            String string = jsonObject.getString("code");
            String string2 = jsonObject.getString("message");
            g2.e_2.g(string2, "errorMessage");

            ApiException exception = new ApiException(string2, string);

            this.delegate.onError(exception);

        } catch (Exception e) {

            ApiException exception2 = new ApiException("Unknown Error", response.a.g);

            // The original parse exception is reported, while delegate gets only the generic
            // "Unknown Error".
            ErrorReporter.reportError(e, "error", "edit project request failed");

            this.delegate.onError(exception2);
        }
    }
}
