package app.capture.internal;

import com.melvofen.android.utils.AppLogger;

public final class LogConcat {

    /**
     * Logs the prefix followed by "true" or "false".
     */
    public static void logConcatenated(String prefix, boolean stateFlag, int logLevel, String tag) {
        AppLogger.log(logLevel, tag, prefix + stateFlag);
    }
}
