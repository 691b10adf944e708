package app.capture.timer;

import android.content.DialogInterface;

/**
 * A {@link DialogInterface.OnClickListener} that does nothing.
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {

    /**
     * Used where a dialog button needs a listener but no action of its own.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // No op.
    }

    // Singleton instance of this class.
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();
}
