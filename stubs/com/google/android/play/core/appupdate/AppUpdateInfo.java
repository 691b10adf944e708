// Stand-in for Google Play Core's com.google.android.play.core.appupdate.AppUpdateInfo: the answer of an update check.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    private final int availableVersionCode;
    private final int updateAvailability;

    AppUpdateInfo(int availableVersionCode, int updateAvailability) {
        this.availableVersionCode = availableVersionCode;
        this.updateAvailability = updateAvailability;
    }

    public int availableVersionCode() {
        return availableVersionCode;
    }

    /** One of UpdateAvailability's constants. */
    public int updateAvailability() {
        return updateAvailability;
    }
}
