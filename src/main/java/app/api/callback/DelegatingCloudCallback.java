/*
 * Passes both outcomes of a CloudApiCallback straight to a wrapped ResultCallback, treating the
 * success payload as an ApiStatus.
 */
package app.api.callback;

import app.api.ApiStatus;

public final class DelegatingCloudCallback extends CloudApiCallback {
    public final ResultCallback delegate;

    public DelegatingCloudCallback(ResultCallback resultCallback) {

        this.delegate = resultCallback;
    }

    @Override
    public void onError(Throwable error) {

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "error");

        this.delegate.onError(error);
    }

    @Override
    public void onSuccess(Object result) {

        // A payload of any other type throws ClassCastException here, before the delegate is
        // called.
        ApiStatus status = (ApiStatus) result;

        this.delegate.onSuccess(status);
    }
}
