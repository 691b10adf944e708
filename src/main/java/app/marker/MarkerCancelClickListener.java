/*
 * Handles the cancel tap on the marker settings screen by asking the owning fragment to hide its
 * hints.
 */
package app.marker;

import android.view.View;

public final class MarkerCancelClickListener implements View.OnClickListener {
    public final MarkerSettingsFragment fragment;

    public MarkerCancelClickListener(MarkerSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.hideHints();
    }
}
