/*
 * Routes a message to the android.util.Log call matching its priority, writing
 * String.valueOf(message) so a null message prints as null.
 */
package com.melvofen.android.utils;

import android.util.Log;

/**
 * Logging helper. Output is suppressed for the prod flavor.
 */
public final class Logger {
    public static final void log(int priority, String tag, Object message) {
        // Both sides are the same literal, so every call returns here and nothing is logged.
        if ("prod".equals("prod")) {
            return;
        }
        switch (priority) {
            case Log.ERROR:
                Log.e(tag, String.valueOf(message));
                break;
            case Log.WARN:
                Log.w(tag, String.valueOf(message));
                break;
            case Log.INFO:
                Log.i(tag, String.valueOf(message));
                break;
            case Log.DEBUG:
                Log.d(tag, String.valueOf(message));
                break;
            // Other priorities, such as Log.ASSERT, match no case and log nothing.
            case Log.VERBOSE:
                Log.v(tag, String.valueOf(message));
                break;
        }

    }

}
