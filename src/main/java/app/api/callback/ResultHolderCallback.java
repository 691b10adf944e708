/*
 * Stores the last success payload or error from a CloudApiCallback in public fields for later
 * reading. Neither field is ever cleared.
 */
package app.api.callback;

public final class ResultHolderCallback<Result> extends CloudApiCallback<Result> {
    public Result result;
    public Throwable error;

    @Override
    public void onError(Throwable error) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "error");
        this.error = error;
    }

    @Override
    public void onSuccess(Result result) {
        this.result = result;
    }
}
