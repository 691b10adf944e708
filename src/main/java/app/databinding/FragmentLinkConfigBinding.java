package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * Bindings for the Link configuration screen (fragment_link_config).
 * MelvofenLinkConfigurationFragment finds the views itself and passes them in; iconToolbarBack and
 * textToolbarTitle may be null.
 */
public final class FragmentLinkConfigBinding {
  public final View root;

  public final RadioButton checkboxMicMarker;

  public final RadioButton checkboxWireless;

  public final ImageView iconToolbarBack;

  public final ProgressBar progressBar;

  public final View viewWirelessClick;

  /** line1, the three texts and the mic-marker click view are not kept. */
  public FragmentLinkConfigBinding(View rootView, RadioButton checkboxMicMarker,
      RadioButton checkboxWireless, ImageView iconToolbarBack, View line1, ProgressBar progressBar,
      TextView textMicMarker, TextView textToolbarTitle, TextView textWireless,
      View viewMicMarkerClick, View viewWirelessClick) {
    this.root = rootView;
    this.checkboxMicMarker = checkboxMicMarker;
    this.checkboxWireless = checkboxWireless;
    this.iconToolbarBack = iconToolbarBack;
    this.progressBar = progressBar;
    this.viewWirelessClick = viewWirelessClick;
  }
}
