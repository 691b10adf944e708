/*
 * Lists supported video-call apps, each with an explicit numeric id and the string resource
 * holding its package name; the ids follow declaration order but are set separately from the
 * ordinal.
 */
package com.melvofen.android.utils;

import com.melvofen.android.R;

public enum VideoCallApp {
    zoom(0, R.string.zoom_package_name),
    google_meet(1, R.string.google_meet_package_name),
    hangout(2, R.string.google_hangouts_package_name),
    ms_teams(3, R.string.microsoft_teams_package_name),
    webex(4, R.string.webex_package_name);

    public final int id;
    public final int packageNameRes;

    VideoCallApp(int id, int packageNameRes) {
        this.id = id;
        this.packageNameRes = packageNameRes;
    }
}
