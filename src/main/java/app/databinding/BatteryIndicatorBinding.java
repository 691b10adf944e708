/*
 * Wraps a battery indicator layout using one of two ID sets: bindPm looks up the pm-suffixed
 * children and bindSm the sm-suffixed ones. Each stops at the first child not found and throws
 * with that ID's resource name. On success the root is cast to ConstraintLayout, and the label
 * image plus the normal and warning indicators are stored, with variant recording which factory
 * built the binding.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melvofen.android.R;
import com.melvofen.android.capture.mc.BatteryView;

/**
 * Bindings for a battery indicator item.
 */
public final class BatteryIndicatorBinding {
  // 0 when built by bindPm, 1 when built by bindSm.
  public final int variant;
  public final ConstraintLayout root;

  public final ImageView imgLabel;

  public final BatteryView indicatorNormal;

  public final ImageView indicatorWarn;

  public BatteryIndicatorBinding(ConstraintLayout rootView, FrameLayout frIndicator, ImageView imgLabel,
      BatteryView indicatorNormal, ImageView indicatorWarn, int variant) {
    // Each branch assigns the same four fields from the arguments, so the stored views look alike
    // for both variants and only variant tells them apart.
    this.variant = variant;
    if (variant != 1) {
      this.root = rootView;
      this.imgLabel = imgLabel;
      this.indicatorNormal = indicatorNormal;
      this.indicatorWarn = indicatorWarn;
      return;
    }
    this.root = rootView;
    this.imgLabel = imgLabel;
    this.indicatorNormal = indicatorNormal;
    this.indicatorWarn = indicatorWarn;
  }

  public static BatteryIndicatorBinding bindPm(View rootView) {
    // Holds the ID of the lookup in progress, so after a break it names the first view that was
    // missing. For example, if img_pm is not found, fr_indicator_pm has already been found and the
    // message names img_pm.
    int id;
    missingId: {
      id = R.id.fr_indicator_pm;
      FrameLayout root = (FrameLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      id = R.id.img_pm;
      ImageView imgLabel = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (imgLabel == null) {
        break missingId;
      }

      id = R.id.indicator_pm_normal;
      BatteryView indicatorNormal = (BatteryView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (indicatorNormal == null) {
        break missingId;
      }

      id = R.id.indicator_pm_warn;
      ImageView indicatorWarn = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (indicatorWarn == null) {
        break missingId;
      }

      return new BatteryIndicatorBinding((ConstraintLayout) rootView, root, imgLabel,
          indicatorNormal, indicatorWarn, 0);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its resource name
    // for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static BatteryIndicatorBinding bindSm(View rootView) {
    int id;
    missingId: {
      id = R.id.fr_indicator_sm;
      FrameLayout frIndicatorSm = (FrameLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (frIndicatorSm == null) {
        break missingId;
      }

      id = R.id.img_sm;
      ImageView imgSm = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (imgSm == null) {
        break missingId;
      }

      id = R.id.indicator_sm_normal;
      BatteryView indicatorSmNormal = (BatteryView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (indicatorSmNormal == null) {
        break missingId;
      }

      id = R.id.indicator_sm_warn;
      ImageView indicatorSmWarn = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (indicatorSmWarn == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; otherwise this cast throws ClassCastException even
      // though all four children were found.
      return new BatteryIndicatorBinding((ConstraintLayout) rootView, frIndicatorSm, imgSm,
          indicatorSmNormal, indicatorSmWarn, 1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Every variant returns the same root field.
   */
  public ConstraintLayout getRoot() {
    switch (this.variant) {
      case 0: {
        return root;
      }
      default: {
        return root;
      }
    }
  }
}
