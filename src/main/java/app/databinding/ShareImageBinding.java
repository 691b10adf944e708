/*
 * Holds only the root layout of a share image item; the image view argument is not stored.
 */
package app.databinding;

import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ShareImageBinding {
  public final ConstraintLayout rootView;

  public ShareImageBinding(ConstraintLayout rootView, ImageView image) {
    this.rootView = rootView;
  }
}
