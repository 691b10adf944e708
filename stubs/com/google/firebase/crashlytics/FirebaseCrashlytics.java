// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics): keeps the collection flag and custom keys in memory, sends nothing.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = new LinkedHashMap<>();
    private boolean collectionEnabled;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** A null key is ignored with a log line, as the service does. */
    public synchronized void setCustomKey(String key, String value) {
        if (key == null) {
            Log.e(TAG, "Attempting to set custom attribute with null key, ignoring.");
            return;
        }
        customKeys.put(key, value);
    }

    /** Not part of the service's API: lets tests read what was set. */
    public synchronized Map<String, String> getCustomKeysForTest() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(customKeys));
    }

    /** Not part of the service's API: lets tests read the flag. */
    public synchronized boolean isCollectionEnabledForTest() {
        return collectionEnabled;
    }
}
