/*
 * Handles the save tap by closing the marker settings screen through the owning fragment; nothing
 * is written to the device state here.
 */
package app.marker;

import android.view.View;

public final class MarkerSaveClickListener implements View.OnClickListener {
    public final MarkerSettingsFragment fragment;

    public MarkerSaveClickListener(MarkerSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.closeScreen();
    }
}
