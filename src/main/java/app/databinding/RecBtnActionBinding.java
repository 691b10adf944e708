package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Bindings for the record-button action screen (fragment_rec_btn_action). RecBtnActionFragment
 * finds the views itself and passes them in; iconToolbarBack and textToolbarTitle may be null.
 */
public final class RecBtnActionBinding {
  public final ConstraintLayout root;

  public final ImageView iconStartPauseResume;

  public final ImageView iconStartStop;

  public final ImageView iconToolbarBack;

  public final View viewStartPauseResume;

  public final View viewStartStop;

  /** line1 and the three texts are not kept. */
  public RecBtnActionBinding(ConstraintLayout rootView, ImageView iconStartPauseResume,
      ImageView iconStartStop, ImageView iconToolbarBack, View line1,
      TextView textStartPauseResume, TextView textStartStop, TextView textToolbarTitle,
      View viewStartPauseResume, View viewStartStop) {
    this.root = rootView;
    this.iconStartPauseResume = iconStartPauseResume;
    this.iconStartStop = iconStartStop;
    this.iconToolbarBack = iconToolbarBack;
    this.viewStartPauseResume = viewStartPauseResume;
    this.viewStartStop = viewStartStop;
  }

  public ConstraintLayout getRoot() {
    return this.root;
  }
}
