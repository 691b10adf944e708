/*
 * Builds a one-line log message: it searches the current thread's stack for a frame of a given
 * class, reports that frame's line number beside the supplied class and method names, then appends
 * the messages.
 */
package com.melvofen.android.utils;

/**
 * Helper class to build a log message from stacktrace
 */
public final class LogTraceUtils {

    public static final String buildLogMessage(String className,
                                               String methodName,
                                               Class<?> tClass,
                                               String... messages) {
        StringBuilder result = new StringBuilder();

        Thread curThread = Thread.currentThread();

        StackTraceElement[] stackTrace = curThread.getStackTrace();
        int traceLength = stackTrace.length;

        for (int traceIndex = 0; traceIndex < traceLength; ++traceIndex) {
            StackTraceElement ste = stackTrace[traceIndex];
            // Only the first frame whose class name equals tClass is used; if none matches, the
            // header is left out. className and methodName are printed as passed, not read from
            // the frame.
            if (ste.getClassName().equals(tClass.getName())) {
                result
                        .append("Class: ").append(className)
                        .append(", ")
                        .append("Method: ").append(methodName)
                        .append("; ")
                        .append("Line: ").append(ste.getLineNumber())
                        .append("; ");
                break;
            }
        }
        if (messages.length != 0) {
            for (int i = 0, len = messages.length; i < len; i++) {
                result.append(messages[i]);
                // The separator goes only between messages: (a, b, c) gives a: b: c, and a single
                // message gets none.
                if (i < messages.length - 1 && messages.length > 1) {
                    result.append(": ");
                }
            }

            return result.toString();
        } else {
            return result.toString();
        }

    }

}
