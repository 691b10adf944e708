/*
 * Two ways a trim can be applied: to the original or as a new item.
 */
package com.melvofen.android.video.trim;

public enum TrimMode {
    TRIM_ORIGINAL,
    CREATE_NEW;

    TrimMode() {
    }
}
