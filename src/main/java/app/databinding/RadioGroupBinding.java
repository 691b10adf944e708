/*
 * Holds the views of a four-option radio group: the four dividers, the four radio buttons, the
 * first option's container and an icon; it keeps no root view.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Bindings for a group of radio button options.
 */
public final class RadioGroupBinding {
  public final View divider1;

  public final View option1Container;

  public final RadioButton radio1;

  public final View divider2;

  public final RadioButton radio2;

  public final View divider3;

  public final RadioButton radio3;

  public final View divider4;

  public final RadioButton radio4;

  public final ImageView icon;

  /**
   * Arguments are positional and grouped by option, with title1 and footer placed at the end after
   * icon. Of the 23 parameters only ten become fields; the option layouts, titles, descriptions
   * and footer are not stored.
   */
  public RadioGroupBinding(View divider1, ConstraintLayout option1, View option1Container,
      RadioButton radio1, TextView description1, ConstraintLayout option2, View divider2,
      RadioButton radio2, TextView title2, TextView description2, ConstraintLayout option3,
      View divider3, RadioButton radio3, TextView title3, TextView description3,
      ConstraintLayout option4, View divider4, RadioButton radio4, TextView title4,
      TextView description4, ImageView icon, TextView title1, View footer) {
    this.divider1 = divider1;
    this.option1Container = option1Container;
    this.radio1 = radio1;
    this.divider2 = divider2;
    this.radio2 = radio2;
    this.divider3 = divider3;
    this.radio3 = radio3;
    this.divider4 = divider4;
    this.radio4 = radio4;
    this.icon = icon;
  }
}
