// Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability (no Play services are rebuilt).
package com.google.android.gms.common;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public String getErrorString(int errorCode) {
        return errorCode == 0 ? "SUCCESS" : "UNKNOWN_ERROR_CODE(" + errorCode + ")";
    }
}
