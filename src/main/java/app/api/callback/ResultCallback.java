/*
 * Generic callback with two outcomes: one typed result on success, or a Throwable on error.
 */
package app.api.callback;

/**
 * Simple callback.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    void onError(Throwable e);
}
