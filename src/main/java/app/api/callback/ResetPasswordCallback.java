/*
 * Adapts a CloudApiCallback<ApiMessage> to a ResultCallback. A successful reset hands over
 * AccountHelper's current session and ignores the ApiMessage; errors pass through unchanged.
 */
package app.api.callback;

import app.api.ApiMessage;
import app.login.AccountHelper;

/**
 * Reset password callback
 */
public final class ResetPasswordCallback extends CloudApiCallback<ApiMessage> {

    public final ResultCallback callback;

    public ResetPasswordCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(ApiMessage message) {
        callback.onSuccess(AccountHelper.INSTANCE.getSession());
    }

    @Override
    public void onError(Throwable error) {
        callback.onError(error);
    }
}
