package app.api.callback;

/**
 * Forwards both outcomes of a cloud call to delegate unchanged; the success result is passed on
 * as it is.
 */
public final class ResultCallbackAdapter<T> extends CloudApiCallback<T> {
    public final ResultCallback<T> delegate;

    public ResultCallbackAdapter(ResultCallback<T> resultCallback) {
        this.delegate = resultCallback;
    }

    @Override
    public void onError(Throwable error) {
        this.delegate.onError(error);
    }

    @Override
    public void onSuccess(T result) {
        this.delegate.onSuccess(result);
    }
}
