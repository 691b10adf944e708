// Stand-in for Google Play Core's com.google.android.play.core.appupdate.AppUpdateManagerFactory: no Play Store here, so it answers "no update available" unless a test sets one.
package com.google.android.play.core.appupdate;

import android.content.Context;

import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public final class AppUpdateManagerFactory {
    /** Version code a test has made available; 0 means none. */
    private static volatile int availableVersionCode;

    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        return new AppUpdateManager() {
            @Override
            public Task<AppUpdateInfo> getAppUpdateInfo() {
                int code = availableVersionCode;
                return Task.forResult(code > 0
                        ? new AppUpdateInfo(code, UpdateAvailability.UPDATE_AVAILABLE)
                        : new AppUpdateInfo(0, UpdateAvailability.UPDATE_NOT_AVAILABLE));
            }
        };
    }

    /** Not part of the library's API: a test makes an update with this version code available (0 clears it). */
    public static void setUpdateAvailableForTest(int versionCode) {
        availableVersionCode = versionCode;
    }
}
