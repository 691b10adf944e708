/*
 * Handles the view tap: the fragment's hints are hidden first, and the color hint is then shown.
 */
package app.marker;

import android.view.View;

public final class MarkerViewClickListener implements View.OnClickListener {
    public final MarkerSettingsFragment fragment;

    public MarkerViewClickListener(MarkerSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.hideHints();
        fragment.setColorHintVisible(true);
    }
}
