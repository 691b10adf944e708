/*
 * Zero-argument lambda, shared as a singleton, that returns the application instance's default
 * SharedPreferences; MarkerPopupController wraps it in a lazy value.
 */
package priteto;

import com.melvofen.android.MelvofenCapture;

public final class PrefsSupplier extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

    public static final PrefsSupplier INSTANCE = new PrefsSupplier();

    public PrefsSupplier() {
        super(0);
    }

    @Override
    public Object invoke() {
        return androidx.preference.PreferenceManager.getDefaultSharedPreferences(MelvofenCapture.getInstance());
    }
}
