/*
 * Recording targets, each carrying a fixed integer code from 0 to 3.
 */
package com.melvofen.android.utils;

public enum RecordMode {
    OFF(0),
    ALL(1),
    RECORDING(2),
    LIVESTREAM(3);

    public final int value;

    private RecordMode(int value) {
        this.value = value;
    }
}
