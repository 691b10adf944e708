/*
 * Pushes observed release-notes text into the firmware update fragment's release-notes view, but
 * only while the device type is LINK.
 */
package app.devicesettings;

import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.melvofen.android.settings.SettingsSection;
import kotlin.jvm.internal.Intrinsics;

public final class LinkReleaseNotesObserver implements Observer<String> {
    public final FirmwareUpdateFragment fragment;

    @Override
    public void onChanged(String str) {
        // The device type is one static value shared with the BASE observer. If both observers are
        // registered, at most one of them writes for a given type.
        if (FirmwareUpdateFragment.deviceType == SettingsSection.LINK) {
            TextView textView = (TextView) this.fragment.getBinding().textReleaseNotes;
            Intrinsics.checkNotNullExpressionValue(textView, "binding.textReleaseNotes");
            textView.setText(str);
        }
    }

    public LinkReleaseNotesObserver(FirmwareUpdateFragment firmwareUpdateFragment) {
        this.fragment = firmwareUpdateFragment;
    }
}
