/*
 * Maps the current link state onto one device entry for the settings list and sets it on the
 * target. A connected link gives a fresh entry built from live firmware fields. Otherwise the
 * stored link entry is reused and marked connected only when the wireless flag is TRUE. An empty
 * entry is used when nothing is stored.
 */
package app.settings;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.melvofen.android.R;
import com.melvofen.android.utils.DeviceInfo;
import com.melvofen.android.utils.DevicePrefs;

import app.devicestate.MelvofenLinkInfo;

import java.util.Objects;

public final class LinkObserver<T> implements Observer {
    public final MediatorLiveData target;
    public final SettingsViewModel viewModel;

    public LinkObserver(MediatorLiveData target, SettingsViewModel viewModel) {
        this.target = target;
        this.viewModel = viewModel;
    }

    @Override
    public void onChanged(Object it) {
        DeviceInfo item;
        // The state is read from the view model, not from the emitted value.
        MelvofenLinkInfo link = viewModel.linkState.getValue();
        if (link != null && link.isConnected) {
            Integer icon = R.drawable.ic_link;
            byte[] fwVersion = link.fwVersion;
            String fwVersionAsString = link.fwVersionAsString;
            // Example: fwOutdated true gives count 1 and outdated flag true; false gives 0 and
            // false.
            int numOutdated = link.fwOutdated ? 1 : 0;
            item = new DeviceInfo(null, null, null, true, icon, fwVersion, fwVersionAsString, numOutdated != 0, numOutdated, null);
        } else if (Objects.equals(link != null ? link.isLinkWirelessState : null, Boolean.TRUE)) {
            // In both stored-link branches the outdated flag comes from isLinkActive.
            DeviceInfo storedLink = DevicePrefs.getLink();
            // mask 887 replaces only isConnected and isOutdated
            item = storedLink != null
                    ? DeviceInfo.copy$default(storedLink, null, null, null, true, null, null, null, viewModel.isLinkActive(), 0, null, 887)
                    : viewModel.emptyItem();
        } else {
            DeviceInfo storedLink = DevicePrefs.getLink();
            item = storedLink != null
                    ? DeviceInfo.copy$default(storedLink, null, null, null, false, null, null, null, viewModel.isLinkActive(), 0, null, 887)
                    : viewModel.emptyItem();
        }

        target.setValue(item);
    }
}
