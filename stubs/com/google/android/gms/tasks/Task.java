// Stand-in for Google Play services' com.google.android.gms.tasks.Task (only an already finished task).
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public abstract boolean isComplete();

    public abstract TResult getResult();

    public static <T> Task<T> completed(final T result) {
        return new Task<T>() {
            @Override
            public boolean isComplete() {
                return true;
            }

            @Override
            public T getResult() {
                return result;
            }
        };
    }
}
