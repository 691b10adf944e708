/*
 * Holds the root layout of a share button; the button and image view passed to the constructor are
 * not kept.
 */
package app.databinding;

import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ShareButtonBinding {
  public final ConstraintLayout rootView;

  public ShareButtonBinding(ConstraintLayout rootView, Button button, ImageView imageView) {
    this.rootView = rootView;
  }
}
