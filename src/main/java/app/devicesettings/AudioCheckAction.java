package app.devicesettings;

import android.widget.RadioButton;

import app.audio.AudioConfigManager;

import com.melvofen.android.settings.AudioConfigurationSettingsFragment;

/**
 * Checks the radio button matching the manager's current audio mode; ends in an exception if
 * audioConfigManager is still null. The action goes into the dialog's saved state, so the fragment
 * is transient: after a restore it is null and the tap only closes the dialog.
 */
public final class AudioCheckAction
        extends kotlin.jvm.internal.Lambda<kotlin.Unit>
        implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final transient AudioConfigurationSettingsFragment fragment;

    public AudioCheckAction(AudioConfigurationSettingsFragment settingsFragment) {
        super(0);
        this.fragment = settingsFragment;
    }

    @Override
    public kotlin.Unit invoke() {
        AudioConfigurationSettingsFragment settingsFragment = this.fragment;
        if (settingsFragment == null) {
            return kotlin.Unit.INSTANCE;
        }
        AudioConfigManager manager = settingsFragment.audioConfigManager;
        if (manager != null) {
            RadioButton button = settingsFragment.mapPreferenceKeyToAudioMode(manager.audioConfiguration);
            button.setChecked(true);
            return kotlin.Unit.INSTANCE;
        } else {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("audioConfigManager");
            throw null;
        }
    }
}
