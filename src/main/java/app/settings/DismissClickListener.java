/*
 * Closes the owning AboutFragment through dismiss() whenever the view it is attached to is
 * clicked, and holds no other state.
 */
package app.settings;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final AboutFragment fragment;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.fragment.dismiss();
    }

    public DismissClickListener(AboutFragment aboutFragment) {
        this.fragment = aboutFragment;
    }
}
