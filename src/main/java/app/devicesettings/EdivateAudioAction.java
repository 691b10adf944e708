package app.devicesettings;

import app.audio.AudioConfigManager;

import com.melvofen.android.CaptureMode;
import com.melvofen.android.settings.AudioConfigurationSettingsFragment;

/**
 * Switches the fragment's audio mode to EDIVATE; ends in an exception if the fragment's
 * audioConfigManager is still null.
 */
public final class EdivateAudioAction
        extends i9.h_2
        implements h9.a_2 {
    public final AudioConfigurationSettingsFragment fragment;

    public EdivateAudioAction(AudioConfigurationSettingsFragment settingsFragment) {
        super(0);
        this.fragment = settingsFragment;
    }

    @Override
    public Object d() {
        AudioConfigManager manager = this.fragment.audioConfigManager;
        if (manager != null) {
            manager.setAudioConfiguration(CaptureMode.EDIVATE);
            return x8.j_2.a;
        } else {
            g2.e_2.r("audioConfigManager");
            throw null;
        }
    }
}
