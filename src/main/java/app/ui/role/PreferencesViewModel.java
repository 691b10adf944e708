/*
 * Gives screens that share this ViewModel the app's default SharedPreferences, fetched once when
 * the ViewModel is created.
 */
package app.ui.role;

import android.content.SharedPreferences;

import androidx.lifecycle.ViewModel;

import com.melvofen.android.MelvofenCapture;

public final class PreferencesViewModel extends ViewModel {

    public final SharedPreferences preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(MelvofenCapture.getInstance());
}
