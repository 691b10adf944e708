package priteto;

import com.melvofen.android.MelvofenCapture;

/**
 * Shared supplier for MarkerPopupController's preferences, built from the app-wide capture
 * instance.
 */
public final class PrefsSupplier extends i9.h_2 implements h9.a_2 {

    public static final PrefsSupplier INSTANCE = new PrefsSupplier();

    public PrefsSupplier() {
        super(0);
    }

    @Override
    public Object d() {
        MelvofenCapture melvofenCapture = MelvofenCapture.INSTANCE;
        return o0.a_2.a(MelvofenCapture.getInstance());
    }
}
