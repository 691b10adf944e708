package app.devicesettings;

import app.audio.AudioConfigManager;

import com.melvofen.android.CaptureMode;
import com.melvofen.android.settings.AudioConfigurationSettingsFragment;

/**
 * Switches the fragment's audio mode to EDIVATE; ends in an exception if the fragment's
 * audioConfigManager is still null. The action goes into the dialog's saved state, so the fragment
 * is transient: after a restore it is null and the tap only closes the dialog.
 */
public final class EdivateAudioAction
        extends kotlin.jvm.internal.Lambda<kotlin.Unit>
        implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final transient AudioConfigurationSettingsFragment fragment;

    public EdivateAudioAction(AudioConfigurationSettingsFragment settingsFragment) {
        super(0);
        this.fragment = settingsFragment;
    }

    @Override
    public kotlin.Unit invoke() {
        if (this.fragment == null) {
            return kotlin.Unit.INSTANCE;
        }
        AudioConfigManager manager = this.fragment.audioConfigManager;
        if (manager != null) {
            manager.setAudioConfiguration(CaptureMode.EDIVATE);
            return kotlin.Unit.INSTANCE;
        } else {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("audioConfigManager");
            throw null;
        }
    }
}
