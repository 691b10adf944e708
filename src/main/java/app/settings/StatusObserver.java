/*
 * Turns the session's base info into the base status entry and sets it on the target. An active
 * base yields a connected entry from the live name and firmware fields. Otherwise the stored base
 * entry is copied with its connection flag cleared.
 */
package app.settings;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.melvofen.android.utils.DeviceInfo;
import com.melvofen.android.utils.DevicePrefs;

import app.devicestate.BaseInfo;

public final class StatusObserver<T> implements Observer {
    public final MediatorLiveData target;
    public final SettingsViewModel viewModel;

    public StatusObserver(MediatorLiveData target, SettingsViewModel viewModel) {
        this.target = target;
        this.viewModel = viewModel;
    }

    @Override
    public void onChanged(Object it) {
        BaseInfo base = viewModel.session.getValue();
        int numOutdated = 0;
        // A null base counts as inactive with no outdated firmware.
        boolean isActive = base != null ? base.isActive : false;
        boolean fwOutdated = base != null ? base.baseFwOutdated : false;
        boolean dectFwOutdated = base != null ? base.dectFwOutdated : false;
        DeviceInfo item;
        if (isActive) {
            String name = base != null ? base.name : null;
            byte[] fwVersion = base != null ? base.baseFwVersionNumeric : null;
            String fwVersionAsString = base != null ? base.baseFirmwareVersion : null;
            // The outdated flag is true when either firmware part is outdated.
            boolean isOutdated = fwOutdated || (base != null ? base.dectFwOutdated : false);
            // The count tallies the two firmware flags: both true gives 2, either one gives 1,
            // neither gives 0.
            if (fwOutdated && dectFwOutdated) {
                numOutdated = 2;
            } else if (fwOutdated || dectFwOutdated) {
                numOutdated = 1;
            }
            item = new DeviceInfo(name, null, null, true, null, fwVersion, fwVersionAsString, isOutdated, numOutdated, null);
        } else {
            item = DeviceInfo.copy$default(DevicePrefs.getBase(), null, null, null, false, null, null, null, false, 0, null, 1015);
        }

        target.setValue(item);
    }
}
