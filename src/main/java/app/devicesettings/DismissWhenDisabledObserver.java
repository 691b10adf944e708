/*
 * Closes the firmware update fragment's dialog each time an observed BaseInfo reports the base as
 * not active; updates with an active base change nothing.
 */
package app.devicesettings;

import androidx.lifecycle.Observer;

import app.devicestate.BaseInfo;

public final class DismissWhenDisabledObserver implements Observer<BaseInfo> {
    public final FirmwareUpdateFragment fragment;

    public DismissWhenDisabledObserver(FirmwareUpdateFragment firmwareUpdateFragment) {
        this.fragment = firmwareUpdateFragment;
    }

    @Override
    public void onChanged(BaseInfo baseInfo) {
        if (!baseInfo.isActive) {
            this.fragment.closeDialog();
        }
    }
}
