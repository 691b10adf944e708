/*
 * Click handler that closes the import activity it was built with: onClick only finishes that
 * activity, so nothing is imported or stored.
 */
package app.video.importer;

import android.view.View;

import com.melvofen.android.video.import_video.ImportProjectActivity;

/**
 * Leaves the import screen without importing.
 */
public final class CancelButtonClickListener implements View.OnClickListener {
    private final ImportProjectActivity activity;

    public CancelButtonClickListener(ImportProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
