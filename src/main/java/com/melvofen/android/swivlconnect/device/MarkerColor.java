/*
 * Marker colors in a fixed order, with NONE at ordinal zero.
 */
package com.melvofen.android.swivlconnect.device;

public enum MarkerColor {
    NONE,
    BLUE,
    ORANGE,
    RED,
    PURPLE,
    GREEN
}
