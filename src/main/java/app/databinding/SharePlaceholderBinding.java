/*
 * Holds only the root layout of a share placeholder; the subtitle, action-bar title and title
 * arguments are not stored.
 */
package app.databinding;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class SharePlaceholderBinding {
  public final ConstraintLayout rootView;

  public SharePlaceholderBinding(ConstraintLayout rootView, TextView subtitle,
      TextView textActionbarTitle, TextView title) {
    this.rootView = rootView;
  }
}
