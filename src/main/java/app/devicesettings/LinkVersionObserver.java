/*
 * Shows the observed version string in the firmware update fragment's version view while the
 * shared static device type is LINK.
 */
package app.devicesettings;

import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.melvofen.android.settings.SettingsSection;
import kotlin.jvm.internal.Intrinsics;

public final class LinkVersionObserver implements Observer<String> {
    public final FirmwareUpdateFragment fragment;

    @Override
    public void onChanged(String str) {
        if (FirmwareUpdateFragment.deviceType == SettingsSection.LINK) {
            // A null version closes the dialog. The code then still runs on and sets the view's
            // text to null.
            if (str == null) {
                this.fragment.closeDialog();
            }
            TextView textView = (TextView) this.fragment.getBinding().textVersion;
            Intrinsics.checkNotNullExpressionValue(textView, "binding.textVersion");
            textView.setText(str);
        }
    }

    public LinkVersionObserver(FirmwareUpdateFragment firmwareUpdateFragment) {
        this.fragment = firmwareUpdateFragment;
    }
}
