package com.melvofen.android.settings;

import com.melvofen.android.swivlconnect.device.UsbMode;

/**
 * Maps each routing choice to a UsbMode; speakers and link both use HOST_MODE, so the mode alone
 * cannot tell them apart.
 */
public enum RoutingOption {
    automatic(UsbMode.AUTO_SWITCH_MODE),
    computer(UsbMode.DEVICE_MODE),
    speakers(UsbMode.HOST_MODE),
    link(UsbMode.HOST_MODE);

    public final UsbMode mode;

    private RoutingOption(UsbMode mode) {
        this.mode = mode;
    }
}
