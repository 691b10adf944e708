/*
 * Kotlin zero-argument function around the import activity, passed as a dialog button action;
 * invoking it finishes the activity and returns Unit as Function0 requires.
 */
package app.video.importer;

import com.melvofen.android.video.import_video.ImportProjectActivity;

/**
 * OK of the "not enough space" dialog: closes the import screen.
 */
public final class PositiveButtonAction extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    private final transient ImportProjectActivity activity;

    public PositiveButtonAction(ImportProjectActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public kotlin.Unit invoke() {
        // With a null activity the call does nothing but still returns Unit.
        if (activity != null) {
            activity.finish();
        }
        return kotlin.Unit.INSTANCE;
    }
}
