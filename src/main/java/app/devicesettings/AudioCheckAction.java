package app.devicesettings;

import android.widget.RadioButton;

import app.audio.AudioConfigManager;

import com.melvofen.android.settings.AudioConfigurationSettingsFragment;

/**
 * Checks the radio button matching the manager's current audio mode; ends in an exception if
 * audioConfigManager is still null.
 */
public final class AudioCheckAction
        extends i9.h_2
        implements h9.a_2 {
    public final AudioConfigurationSettingsFragment fragment;

    public AudioCheckAction(AudioConfigurationSettingsFragment settingsFragment) {
        super(0);
        this.fragment = settingsFragment;
    }

    @Override
    public Object d() {
        AudioConfigurationSettingsFragment settingsFragment = this.fragment;
        AudioConfigManager manager = settingsFragment.audioConfigManager;
        if (manager != null) {
            RadioButton button = AudioConfigurationSettingsFragment.mapAudioModeToButton(settingsFragment, manager.audioConfiguration);
            button.setChecked(true);
            return x8.j_2.a;
        } else {
            g2.e_2.r("audioConfigManager");
            throw null;
        }
    }
}
