/*
 * Device kinds with integer codes: APPLE 0, LAPTOP 5, SPECIAL 6.
 */
package com.melvofen.android.swivlconnect.device;

public enum DeviceKind {
    APPLE(0),
    LAPTOP(5),
    SPECIAL(6);

    public final int code;

    private DeviceKind(int num) {
        this.code = num;
    }
}
