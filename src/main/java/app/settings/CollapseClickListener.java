/*
 * Handles a tap by passing false to AboutFragment's connect-marker visibility accessor, the
 * reverse of what MarkerLayoutClickListener passes after placing the marker.
 */
package app.settings;

import android.view.View;

public final class CollapseClickListener implements View.OnClickListener {
    public final AboutFragment fragment;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AboutFragment.access$setConnectMarkerVisible$p(this.fragment, false);
    }

    public CollapseClickListener(AboutFragment aboutFragment) {
        this.fragment = aboutFragment;
    }
}
