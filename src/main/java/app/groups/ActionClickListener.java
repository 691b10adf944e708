/*
 * Holds the fragment it was built with and ignores which view was clicked; every click makes
 * exactly one call.
 */
package app.groups;

import android.view.View;

/**
 * Forwards a click to the fragment's resetFilters.
 */
public final class ActionClickListener implements View.OnClickListener {

    public final ShareGroupFragment fragment;

    public ActionClickListener(ShareGroupFragment shareGroupFragment) {
        this.fragment = shareGroupFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.resetFilters();
    }
}
