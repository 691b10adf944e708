/*
 * Appends an integer to the caller's message and logs the result with the given priority and tag.
 */
package app.device.monitor;

import com.melvofen.android.utils.Logger;

public final class LogUtil {
    public static void appendAndLog(StringBuilder builder, int arg, int prio, String tag) {
        builder.append(arg);
        Logger.log(prio, tag, builder.toString());
    }
}
