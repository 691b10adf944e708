/*
 * Three signal strength levels, ordered from LOW to HIGH.
 */
package com.melvofen.android.utils;

public enum SignalLevel {
    LOW,
    MIDDLE,
    HIGH;

    SignalLevel() {
    }
}
