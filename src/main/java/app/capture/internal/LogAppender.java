/*
 * Appends a boolean to a log message being built and logs the result at the given level and tag.
 */
package app.capture.internal;

import com.melvofen.android.utils.Logger;

public final class LogAppender {

    public static void logAppended(StringBuilder builder, boolean reconfigurationPending,
            int logLevel, String tag) {
        builder.append(reconfigurationPending);
        Logger.log(logLevel, tag, builder.toString());
    }
}
