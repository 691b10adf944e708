// Stand-in for the remote error-reporting service (a crash/error reporter); it only logs each report.
package reporting;

import android.util.Log;

/** Logs reports through android.util.Log; sends nothing. */
public final class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    /** The client set up once by the Application; null until then. */
    public static ReporterClient notifier;

    private ErrorReporter() {
    }

    public static void configure(ReportSettings settings) {
        Log.d(TAG, "configure " + settings);
    }

    /** Sets the user that later reports are attributed to. */
    public static void setUser(UserContext user) {
        Log.d(TAG, "user " + user);
    }

    /** Reports a throwable at the given level ("error", "info", ...), with an optional description. */
    public static void report(Throwable error, String level, String description) {
        Log.println(priority(level), TAG, description + "\n" + Log.getStackTraceString(error));
    }

    /** Reports a message at the given level ("error", "info", ...). */
    public static void report(String message, String level) {
        Log.println(priority(level), TAG, String.valueOf(message));
    }

    private static int priority(String level) {
        if (level == null) {
            return Log.ERROR;
        }
        switch (level.toLowerCase(java.util.Locale.US)) {
            case "info":
                return Log.INFO;
            case "warning":
                return Log.WARN;
            case "debug":
                return Log.DEBUG;
            default:
                return Log.ERROR;
        }
    }
}
