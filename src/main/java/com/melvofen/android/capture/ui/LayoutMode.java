package com.melvofen.android.capture.ui;

/**
 * What the rotation hint overlay shows: nothing, the rotate hint for a device held upright or
 * upside down, or the hint to turn a wrongly held landscape device around.
 */
public enum LayoutMode {
    HIDDEN,
    DEFAULT_MODE,
    UPSIDE_DOWN,
    WRONG_LANDSCAPE
}
