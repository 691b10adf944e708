/*
 * Global static holders for the shared preferences and the current capture mode; both are null
 * until assigned.
 */
package app.state;

import android.content.SharedPreferences;

public final class CaptureSettings {

    public static SharedPreferences preferences;

    public static CaptureType mode;
}
