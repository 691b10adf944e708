/*
 * Holds the views of a checkbox item: the root layout, the checkbox with its subtitle and help
 * text, a message text, and a label and value text.
 */
package app.databinding;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Bindings for a checkbox item layout.
 */
public final class ItemCheckboxBinding {
  public final ConstraintLayout root;

  public final TextView cbwHelpText;

  public final TextView cbwSubtitle;

  public final CheckBox cbw;

  public final TextView msg;

  public final TextView textLabel;

  public final TextView textValue;

  /**
   * Of the sixteen arguments only seven are kept as fields; the status icons, detail holders,
   * error status layout and subtext views are accepted but not stored.
   */
  public ItemCheckboxBinding(ConstraintLayout rootView, TextView cbwHelpText,
      TextView cbwSubtitle, CheckBox cbw, ConstraintLayout errorStatus, TextView msg,
      ImageView statusIconLeft, ImageView statusIconRight, ImageView statusIconCenter,
      ImageView statusIconBack, LinearLayout topDetailHolder, TextView textLabel,
      LinearLayout bottomDetailHolder, TextView textValue, TextView textSubtext,
      TextView textSubtitle) {
    this.root = rootView;
    this.cbwHelpText = cbwHelpText;
    this.cbwSubtitle = cbwSubtitle;
    this.cbw = cbw;
    this.msg = msg;
    this.textLabel = textLabel;
    this.textValue = textValue;
  }
}
