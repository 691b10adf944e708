/*
 * Opens the firmware-update dialog from the link row, but only while the DeviceInfo captured at
 * construction is both outdated and connected. On a qualifying tap it sets the static
 * FirmwareUpdateFragment.deviceType to LINK. It then looks in the fragment's child FragmentManager
 * for a dialog under the firmware tag, creates one if none exists, and shows it unless it is
 * already added.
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

public final class FirmwareClickListener implements View.OnClickListener {
    public final AboutFragment fragment;
    public final DeviceInfo viewModel;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (this.viewModel.isOutdated && this.viewModel.isConnected) {
            Fragment fragment = this.fragment;
            String str = AboutFragment.TAG;
            FragmentManager childFragmentManager = fragment.getChildFragmentManager();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
            SettingsSection settingsSection = SettingsSection.LINK;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(childFragmentManager, "fm");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(settingsSection, "device");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(settingsSection, "<set-?>");
            // deviceType is static, so every FirmwareUpdateFragment instance sees this value; it
            // is set before the dialog is looked up or created.
            FirmwareUpdateFragment.deviceType = settingsSection;
            // Reuse the dialog if it is already attached, otherwise create a new one
            DialogFragment existingDialog = (DialogFragment) childFragmentManager.findFragmentByTag(fragment.getString(R.string.melvofen_firmware));
            DialogFragment dialogFragment = (FirmwareUpdateFragment) (existingDialog == null ? new FirmwareUpdateFragment() : existingDialog);
            // Style 0 is DialogFragment.STYLE_NORMAL, and the theme is applied to both a new and a
            // reused dialog.
            dialogFragment.setStyle(0, R.style.DialogWhenLargeTheme);
            // Showing a fragment that is already added would add it twice, so a dialog that is
            // still attached is left as it is.
            if (!dialogFragment.isAdded()) {
                dialogFragment.show(fragment.getChildFragmentManager(), fragment.getString(R.string.melvofen_firmware));
            }
        }
    }

    public FirmwareClickListener(AboutFragment aboutFragment, DeviceInfo deviceInfo) {
        this.fragment = aboutFragment;
        this.viewModel = deviceInfo;
    }
}
