/*
 * Reports whether the calling thread is the thread that runs the main looper.
 */
package com.melvofen.android.utils;

import android.os.Looper;

public final class ThreadUtils {
    public static final boolean isMainThread() {
        Thread currentThread = Thread.currentThread();
        Looper mainLooper = Looper.getMainLooper();
        return currentThread == mainLooper.getThread();
    }
}
