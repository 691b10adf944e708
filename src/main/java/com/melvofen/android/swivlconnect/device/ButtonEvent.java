/*
 * Button press events, a short and a long variant for each of eight device buttons.
 */
package com.melvofen.android.swivlconnect.device;

public enum ButtonEvent {
    TEST_SHORT,
    TEST_LONG,
    POWER_SHORT,
    POWER_LONG,
    RECORD_SHORT,
    RECORD_LONG,
    CHECK_SHORT,
    CHECK_LONG,
    LEFT_SHORT,
    LEFT_LONG,
    RIGHT_SHORT,
    RIGHT_LONG,
    UP_SHORT,
    UP_LONG,
    DOWN_SHORT,
    DOWN_LONG
}
