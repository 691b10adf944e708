package app.device.monitor;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Holds the activity currently in the foreground. BaseActivity sets it in onResume and clears it
 * in onPause only while it still points at that activity. The reference is weak, so a destroyed
 * activity is never kept alive by this field; get() may return null.
 */
public final class LinkHelper {

    public static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private LinkHelper() {
    }
}
