package melremex;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.melvofen.android.MelvofenCapture;

/**
 * The "Sign out after 24 hours" switch of the profile screen. The value lives in the default
 * preferences under "melreMex"; ProfileFragment writes both the field and the preference.
 */
public final class MelreMexSettings {
    public static final String KEY_ENABLED = "melreMex";

    public static SharedPreferences sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(MelvofenCapture.getInstance());

    /** Loaded once from the preferences when the class is first used. */
    public static Boolean melreMexEnabled = sharedPreferences.getBoolean(KEY_ENABLED, false);

    private MelreMexSettings() {
    }
}
