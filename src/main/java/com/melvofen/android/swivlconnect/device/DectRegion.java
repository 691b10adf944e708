/*
 * Three radio regions: DECT Europe, DECT US and ISM Europe.
 */
package com.melvofen.android.swivlconnect.device;

public enum DectRegion {
    DECT_EUROPE,
    DECT_US,
    ISM_EUROPE
}
