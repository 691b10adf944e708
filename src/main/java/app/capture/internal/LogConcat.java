/*
 * Logs a prefix followed by a boolean's text at the given level and tag.
 */
package app.capture.internal;

import com.melvofen.android.utils.Logger;

public final class LogConcat {

    public static void logConcatenated(String prefix, boolean stateFlag, int logLevel, String tag) {
        Logger.log(logLevel, tag, prefix + stateFlag);
    }
}
