/*
 * Holds the views of the advanced settings screen, so the fragment can read and set them without
 * looking them up again. The constructor takes 27 views in a fixed order and keeps 19 of them in
 * public final fields. The other 8 are title and summary texts that it accepts and drops. No
 * argument is checked, so a null view passed in is stored as null.
 */
package databinding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Bindings for the advanced settings screen (fragment_advanced_settings). AdvancedSettingsFragment
 * finds the views itself and passes them in.
 */
public final class FragmentAdvancedSettingsBinding {
  public final FrameLayout root;

  public final ImageView audioConfigurationArrow;

  public final ConstraintLayout audioConfigurationCl;

  public final TextView audioConfigurationNameSummaryText;

  public final TextView audioConfigurationNameText;

  /**
   * Only the container is kept for the audio port entry; its text view is accepted by the
   * constructor but not stored.
   */
  public final ConstraintLayout audioPortCl;

  public final ConstraintLayout backButtonCl;

  public final SwitchCompat backButtonSwitch;

  public final ConstraintLayout changeMelvofenBluetoothNameCl;

  /**
   * For the Bluetooth name entry the summary text is kept, but the title text is dropped.
   */
  public final TextView changeMelvofenBluetoothNameSummaryText;

  public final ConstraintLayout chargeDeviceStreamingCl;

  /**
   * Each switch is kept along with its container while its title text is dropped; the back button,
   * pritetoBookmarker and upload-over-cellular entries follow the same pattern.
   */
  public final SwitchCompat chargeDeviceStreamingSwitch;

  public final ConstraintLayout pritetoBookmarkerCl;

  public final SwitchCompat pritetoBookmarkerSwitch;

  public final ImageView regionMelvofenArrow;

  public final ConstraintLayout regionMelvofenCl;

  /**
   * Unlike the dropped titles elsewhere, this text view is kept, together with the region arrow
   * and container.
   */
  public final TextView regionMelvofenText;

  public final ConstraintLayout uploadOverCellularCl;

  public final SwitchCompat uploadOverCellularSwitch;

  /** The plain row titles and summaries that the screen never changes are not kept. */
  public FragmentAdvancedSettingsBinding(FrameLayout rootView, ImageView audioConfigurationArrow,
      ConstraintLayout audioConfigurationCl, TextView audioConfigurationNameSummaryText,
      TextView audioConfigurationNameText, ConstraintLayout audioPortCl, TextView audioPortText,
      ConstraintLayout backButtonCl, SwitchCompat backButtonSwitch, TextView backButtonText,
      ConstraintLayout changeMelvofenBluetoothNameCl,
      TextView changeMelvofenBluetoothNameSummaryText, TextView changeMelvofenBluetoothNameText,
      TextView chargeDeviceStreamSummaryText, ConstraintLayout chargeDeviceStreamingCl,
      SwitchCompat chargeDeviceStreamingSwitch, TextView chargeDeviceStreamingText,
      ConstraintLayout pritetoBookmarkerCl, TextView pritetoBookmarkerSummaryText,
      SwitchCompat pritetoBookmarkerSwitch, TextView pritetoBookmarkerText,
      ImageView regionMelvofenArrow, ConstraintLayout regionMelvofenCl, TextView regionMelvofenText,
      ConstraintLayout uploadOverCellularCl, SwitchCompat uploadOverCellularSwitch,
      TextView uploadOverCellularText) {
    // Arguments are positional and many adjacent ones share a type, so a swapped pair of TextViews
    // or switches still compiles but binds the wrong view.
    this.root = rootView;
    this.audioConfigurationArrow = audioConfigurationArrow;
    this.audioConfigurationCl = audioConfigurationCl;
    this.audioConfigurationNameSummaryText = audioConfigurationNameSummaryText;
    this.audioConfigurationNameText = audioConfigurationNameText;
    this.audioPortCl = audioPortCl;
    this.backButtonCl = backButtonCl;
    this.backButtonSwitch = backButtonSwitch;
    this.changeMelvofenBluetoothNameCl = changeMelvofenBluetoothNameCl;
    this.changeMelvofenBluetoothNameSummaryText = changeMelvofenBluetoothNameSummaryText;
    this.chargeDeviceStreamingCl = chargeDeviceStreamingCl;
    this.chargeDeviceStreamingSwitch = chargeDeviceStreamingSwitch;
    this.pritetoBookmarkerCl = pritetoBookmarkerCl;
    this.pritetoBookmarkerSwitch = pritetoBookmarkerSwitch;
    this.regionMelvofenArrow = regionMelvofenArrow;
    this.regionMelvofenCl = regionMelvofenCl;
    this.regionMelvofenText = regionMelvofenText;
    this.uploadOverCellularCl = uploadOverCellularCl;
    this.uploadOverCellularSwitch = uploadOverCellularSwitch;
  }
}
