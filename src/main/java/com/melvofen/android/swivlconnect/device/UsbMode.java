/*
 * Three USB modes: automatic switching, device mode and host mode.
 */
package com.melvofen.android.swivlconnect.device;

public enum UsbMode {
    AUTO_SWITCH_MODE,
    DEVICE_MODE,
    HOST_MODE
}
