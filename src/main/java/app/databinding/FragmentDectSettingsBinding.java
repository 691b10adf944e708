/*
 * Holds typed references to the views of the DECT region screen. It looks nothing up: the caller
 * finds every view and passes all 16 to the constructor, which keeps 12 of them as fields.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Bindings for the DECT region screen (fragment_dect_settings). DectSettingFragment finds the
 * views itself and passes them in; doneDectSetting and iconToolbarBack may be null.
 */
public final class FragmentDectSettingsBinding {
  public final View root;

  public final TextView doneDectSetting;

  /**
   * Typed as a plain View, so any view type can be passed as the click target; the same holds for
   * usClickView.
   */
  public final View europeClickView;

  public final RadioButton europeRb;

  public final TextView europeText;

  public final ImageView iconToolbarBack;

  public final SwitchCompat setAutomaticallyCb;

  public final ConstraintLayout setAutomaticallyCl;

  public final TextView setAutomaticallySummary;

  public final View usClickView;

  /**
   * europeRb and usRb are separate RadioButton fields, and nothing here makes them mutually
   * exclusive.
   */
  public final RadioButton usRb;

  public final TextView usText;

  /** The europe/us rows, the "set automatically" text and the toolbar title are not kept. */
  public FragmentDectSettingsBinding(View rootView, TextView doneDectSetting,
      ConstraintLayout europeCl, View europeClickView, RadioButton europeRb, TextView europeText,
      ImageView iconToolbarBack, SwitchCompat setAutomaticallyCb,
      ConstraintLayout setAutomaticallyCl, TextView setAutomaticallySummary,
      TextView setAutomaticallyText, TextView textToolbarTitle, ConstraintLayout usCl,
      View usClickView, RadioButton usRb, TextView usText) {
    // Arguments are stored as given, with no cast or null check, so a null argument leaves its
    // field null.
    this.root = rootView;
    this.doneDectSetting = doneDectSetting;
    this.europeClickView = europeClickView;
    this.europeRb = europeRb;
    this.europeText = europeText;
    this.iconToolbarBack = iconToolbarBack;
    this.setAutomaticallyCb = setAutomaticallyCb;
    this.setAutomaticallyCl = setAutomaticallyCl;
    this.setAutomaticallySummary = setAutomaticallySummary;
    this.usClickView = usClickView;
    this.usRb = usRb;
    this.usText = usText;
  }
}
