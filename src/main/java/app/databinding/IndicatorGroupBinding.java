/*
 * Holds the views of an indicator group: a root view, a title, and five BatteryIndicatorBinding
 * instances for the top, middle, bottom, left and right positions.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Bindings for a group of battery indicators.
 */
public final class IndicatorGroupBinding {
  public final View root;

  public final TextView title;

  public final BatteryIndicatorBinding indicatorTop;

  public final BatteryIndicatorBinding indicatorMiddle;

  public final BatteryIndicatorBinding indicatorBottom;

  public final BatteryIndicatorBinding indicatorLeft;

  public final BatteryIndicatorBinding indicatorRight;

  /**
   * Arguments are positional, and most are views this class does not keep; only rootView, title
   * and the five indicator bindings become fields, and the root is kept as a plain View.
   */
  public IndicatorGroupBinding(View rootView, ConstraintLayout containerIndicators,
      ImageView imgPm, TextView textPm, ImageView imgSm, TextView textSm, TextView messageText,
      TextView title, TextView subtitleText, TextView detailText, View divider,
      BatteryIndicatorBinding indicatorTop, BatteryIndicatorBinding indicatorMiddle,
      BatteryIndicatorBinding indicatorBottom, BatteryIndicatorBinding indicatorLeft,
      BatteryIndicatorBinding indicatorRight) {
    this.root = rootView;
    this.title = title;
    this.indicatorTop = indicatorTop;
    this.indicatorMiddle = indicatorMiddle;
    this.indicatorBottom = indicatorBottom;
    this.indicatorLeft = indicatorLeft;
    this.indicatorRight = indicatorRight;
  }
}
