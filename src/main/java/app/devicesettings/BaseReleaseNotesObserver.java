/*
 * Pushes observed release-notes text into the firmware update fragment's release-notes view, but
 * only while the device type is BASE.
 */
package app.devicesettings;

import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.melvofen.android.settings.SettingsSection;
import kotlin.jvm.internal.Intrinsics;

public final class BaseReleaseNotesObserver implements Observer<String> {
    public final FirmwareUpdateFragment fragment;

    @Override
    public void onChanged(String str) {
        // The device type is a static field on the fragment class, shared by every instance. Text
        // that arrives while the type is not BASE is dropped, not queued.
        if (FirmwareUpdateFragment.deviceType == SettingsSection.BASE) {
            TextView textView = (TextView) this.fragment.getBinding().textReleaseNotes;
            Intrinsics.checkNotNullExpressionValue(textView, "binding.textReleaseNotes");
            textView.setText(str);
        }
    }

    public BaseReleaseNotesObserver(FirmwareUpdateFragment firmwareUpdateFragment) {
        this.fragment = firmwareUpdateFragment;
    }
}
