/*
 * Holds a radio option list under a FrameLayout root: the first option's container, four radio
 * buttons, the dividers for options two to four, and a title text.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Bindings for radio button selection options.
 */
public final class RadioOptionsBinding {
  public final FrameLayout root;

  public final View option1Container;

  public final RadioButton radio1;

  public final View divider2;

  public final RadioButton radio2;

  public final View divider3;

  public final RadioButton radio3;

  public final View divider4;

  public final RadioButton radio4;

  public final TextView title;

  /**
   * Arguments are positional, and unlike RadioGroupBinding there is no divider1 and divider4 comes
   * before option4, so callers cannot reuse that argument order. Of the 22 parameters only ten are
   * stored.
   */
  public RadioOptionsBinding(FrameLayout rootView,
      ConstraintLayout option1, View option1Container,
      RadioButton radio1, TextView description, ConstraintLayout option2,
      View divider2, RadioButton radio2, TextView title2,
      ConstraintLayout option3, View divider3, RadioButton radio3,
      TextView title3, TextView description3, View divider4, ConstraintLayout option4,
      RadioButton radio4, TextView title4, TextView description4, ImageView icon,
      TextView title, TextView description5) {
    this.root = rootView;
    this.option1Container = option1Container;
    this.radio1 = radio1;
    this.divider2 = divider2;
    this.radio2 = radio2;
    this.divider3 = divider3;
    this.radio3 = radio3;
    this.divider4 = divider4;
    this.radio4 = radio4;
    this.title = title;
  }
}
