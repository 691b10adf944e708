/*
 * Handles the remove tap, which only asks the owning fragment to hide its hints.
 */
package app.marker;

import android.view.View;

public final class MarkerRemoveClickListener implements View.OnClickListener {
    public final MarkerSettingsFragment fragment;

    public MarkerRemoveClickListener(MarkerSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.hideHints();
    }
}
