/*
 * Two DECT operating modes, FP_MODE and PP_MODE, with no data.
 */
package com.melvofen.android.swivlconnect.device;

public enum DectMode {
    FP_MODE,
    PP_MODE
}
