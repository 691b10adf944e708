/*
 * Forwards a view click to togglePauseOrRequest, which counts down a synced pause or resume when
 * participants exist and otherwise toggles pause directly.
 */
package app.capture.timer;

import android.view.View;

public final class RecordButtonClickListener implements View.OnClickListener {
    public final RecordButtonViewManager viewManager;

    public RecordButtonClickListener(RecordButtonViewManager viewManager) {
        this.viewManager = viewManager;
    }

    @Override
    public final void onClick(View v) {
        viewManager.togglePauseOrRequest();
    }
}
