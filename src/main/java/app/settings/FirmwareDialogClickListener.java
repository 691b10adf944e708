/*
 * Opens the firmware update dialog for the base when a click arrives, but only if the DeviceInfo
 * it was built with reports the base as both outdated and connected. Before showing the dialog it
 * sets the shared static device type. It shows the dialog on the about fragment's child fragment
 * manager and reuses any instance already registered under the firmware tag.
 */
package app.settings;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.devicesettings.FirmwareUpdateFragment;

import com.melvofen.android.R;
import com.melvofen.android.settings.SettingsSection;
import com.melvofen.android.utils.DeviceInfo;

import kotlin.jvm.internal.Intrinsics;

public final class FirmwareDialogClickListener implements View.OnClickListener {

    public final AboutFragment fragment;
    public final DeviceInfo settings;

    @Override
    public final void onClick(View view) {
        DeviceInfo settings = this.settings;
        // If either flag is false, the click does nothing.
        if (settings.isOutdated && settings.isConnected) {
            Fragment fr = this.fragment;
            String aboutTag = AboutFragment.TAG;
            FragmentManager childFragmentManager = fr.getChildFragmentManager();
            Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
            SettingsSection device = SettingsSection.BASE;
            Intrinsics.checkNotNullParameter(childFragmentManager, "fm");
            Intrinsics.checkNotNullParameter(device, "device");
            FirmwareUpdateFragment.Companion companion = FirmwareUpdateFragment.Companion;
            Intrinsics.checkNotNullParameter(device, "<set-?>");
            // deviceType is a static field on FirmwareUpdateFragment, so setting it here affects
            // whichever instance reads it next.
            FirmwareUpdateFragment.deviceType = device;
            String tag = FirmwareUpdateFragment.TAG;
            DialogFragment existing = (DialogFragment) childFragmentManager.findFragmentByTag(fr.getString(R.string.melvofen_firmware));
            // Reuses an instance already found under the tag it is shown with instead of creating
            // a second one.
            DialogFragment dialog = (FirmwareUpdateFragment) (existing == null ? new FirmwareUpdateFragment() : existing);
            dialog.setStyle(0, R.style.DialogWhenLargeTheme);
            // isAdded stops a reused instance from being shown a second time when the click
            // repeats.
            if (!dialog.isAdded()) {
                dialog.show(fr.getChildFragmentManager(), fr.getString(R.string.melvofen_firmware));
            }
        }
    }

    public FirmwareDialogClickListener(AboutFragment fr, DeviceInfo settings) {
        this.fragment = fr;
        this.settings = settings;
    }
}
