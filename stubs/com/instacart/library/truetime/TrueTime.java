// Stand-in for TrueTime (com.instacart:truetime-android): no NTP request; the offset to the phone's clock is 0, so now() is the phone's clock.
package com.instacart.library.truetime;

import android.content.Context;

import java.io.IOException;
import java.util.Date;

public class TrueTime {
    private static final TrueTime INSTANCE = new TrueTime();
    private static volatile boolean initialized;
    /** Milliseconds to add to the phone's clock; nothing here can measure it, so it stays 0. */
    private static volatile long offsetMillis;

    public static TrueTime build() {
        return INSTANCE;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Like the library, throws IllegalStateException before initialize() has succeeded. */
    public static Date now() {
        if (!initialized) {
            throw new IllegalStateException("You need to call init() on TrueTime at least once.");
        }
        return new Date(System.currentTimeMillis() + offsetMillis);
    }

    public synchronized TrueTime withSharedPreferencesCache(Context context) {
        return this;
    }

    public synchronized TrueTime withNtpHost(String ntpHost) {
        return this;
    }

    public synchronized TrueTime withConnectionTimeout(int timeoutInMillis) {
        return this;
    }

    public void initialize() throws IOException {
        offsetMillis = 0L;
        initialized = true;
    }
}
