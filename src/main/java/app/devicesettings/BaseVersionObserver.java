/*
 * Shows the observed version string in the firmware update fragment's version view while the
 * shared static device type is BASE.
 */
package app.devicesettings;

import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.melvofen.android.settings.SettingsSection;
import kotlin.jvm.internal.Intrinsics;

public final class BaseVersionObserver implements Observer<String> {
    public final FirmwareUpdateFragment fragment;

    @Override
    public void onChanged(String str) {
        if (FirmwareUpdateFragment.deviceType == SettingsSection.BASE) {
            // A null version closes the dialog. The view is still updated afterwards, so it
            // receives null text as well.
            if (str == null) {
                this.fragment.closeDialog();
            }
            TextView textView = (TextView) this.fragment.getBinding().textVersion;
            Intrinsics.checkNotNullExpressionValue(textView, "binding.textVersion");
            textView.setText(str);
        }
    }

    public BaseVersionObserver(FirmwareUpdateFragment firmwareUpdateFragment) {
        this.fragment = firmwareUpdateFragment;
    }
}
