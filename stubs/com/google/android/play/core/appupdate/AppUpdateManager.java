// Stand-in for Google Play Core's com.google.android.play.core.appupdate.AppUpdateManager (only the update check).
package com.google.android.play.core.appupdate;

import com.google.android.play.core.tasks.Task;

public interface AppUpdateManager {
    Task<AppUpdateInfo> getAppUpdateInfo();
}
