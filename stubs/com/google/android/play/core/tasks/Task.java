// Stand-in for Google Play Core's com.google.android.play.core.tasks.Task: an already-completed task; listeners run on the given executor (main thread by default).
package com.google.android.play.core.tasks;

import java.util.concurrent.Executor;

public class Task<ResultT> {
    private final ResultT result;
    private final Exception exception;

    /** Not part of the library's API: the stand-in's ways to make a finished task. */
    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    private Task(ResultT result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isComplete() {
        // Always true here, whereas a library task can still be pending, with its listeners
        // waiting for the outcome.
        return true;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public ResultT getResult() {
        if (exception != null) {
            // The library wraps the failure in RuntimeExecutionException, a RuntimeException
            // subclass, while this stub throws a plain RuntimeException.
            throw new RuntimeException(exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        return addOnSuccessListener(TaskExecutors.MAIN_THREAD, listener);
    }

    public Task<ResultT> addOnSuccessListener(Executor executor, final OnSuccessListener<? super ResultT> listener) {
        if (exception == null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(result);
                }
            });
        }
        return this;
    }

    public Task<ResultT> addOnFailureListener(OnFailureListener listener) {
        return addOnFailureListener(TaskExecutors.MAIN_THREAD, listener);
    }

    public Task<ResultT> addOnFailureListener(Executor executor, final OnFailureListener listener) {
        if (exception != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(exception);
                }
            });
        }
        return this;
    }
}
