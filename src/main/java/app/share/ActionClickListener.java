/*
 * Click handler that tells the owning share fragment to reset and dismiss itself whenever the
 * bound view is tapped; the clicked view is ignored.
 */
package app.share;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final DirectShareFragment fragment;

    @Override
    public final void onClick(View view) {
        DirectShareFragment fragment = this.fragment;
        String TAG = DirectShareFragment.TAG;
        fragment.resetAndDismiss();
    }

    public ActionClickListener(DirectShareFragment directShareFragment) {
        this.fragment = directShareFragment;
    }
}
