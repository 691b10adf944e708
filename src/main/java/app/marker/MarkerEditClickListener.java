/*
 * Handles the edit tap: the fragment's hints are hidden first, and the marker role hint is then
 * shown.
 */
package app.marker;

import android.view.View;

public final class MarkerEditClickListener implements View.OnClickListener {
    public final MarkerSettingsFragment fragment;

    public MarkerEditClickListener(MarkerSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.hideHints();
        fragment.setMarkerRoleHintVisible(true);
    }
}
