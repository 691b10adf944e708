/*
 * Gives typed access to the views of the marker settings dialog. bind looks up the 25 required ids
 * in IDS in order and throws on the first missing one; there is no inflate method here. The
 * private constructor reads the found views by position, so IDS and the constructor must list them
 * in the same order. rootView must also be a ConstraintLayout.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melvofen.android.R;
import com.melvofen.android.ui.MarkerColorSelector;

/**
 * Bindings for the marker settings dialog (fragment_marker_settings), built by
 * MarkerSettingsFragment from the inflated view.
 */
public final class MarkerSettingsBinding {
  public final ConstraintLayout root;

  // The root itself, under its id.
  public final ConstraintLayout rootLayout;

  public final TextView btnMakePrimary;

  public final TextView btnUpdate;

  public final ConstraintLayout clMarkerColor;

  public final ConstraintLayout clUpdateFirmware;

  public final ImageView iconInfoColor;

  public final ImageView iconInfoMarkerRole;

  public final View imageMarkerColorCard;

  /**
   * There are six colour selectors (black, blue, green, orange, purple and red), each in its own
   * MarkerColorSelector field. Nothing here keeps only one of them selected.
   */
  public final MarkerColorSelector imgMarkerBlack;

  public final MarkerColorSelector imgMarkerBlue;

  public final MarkerColorSelector imgMarkerGreen;

  public final MarkerColorSelector imgMarkerOrange;

  public final MarkerColorSelector imgMarkerPurple;

  public final MarkerColorSelector imgMarkerRed;

  public final ProgressBar progressBar;

  public final View stubIconInfoColorLeft;

  public final TextView textInfoColorHint;

  public final View textInfoColorHintPointer;

  public final TextView textInfoMarkerRoleHint;

  public final View textInfoMarkerRoleHintPointer;

  public final TextView textMarkerRole;

  public final TextView textMarkerRoleValue;

  public final TextView textPendingUpdate;

  public final TextView textUpdateInfo;

  public final TextView textVersion;

  public final View viewMarkerRoleBlock;

  /**
   * Slot i holds the view for IDS[i]. For example, IDS[7] is img_marker_black, so views[7] is cast
   * to MarkerColorSelector for imgMarkerBlack. Shifting one id shifts every later slot and either
   * throws ClassCastException or binds the wrong view.
   */
  private MarkerSettingsBinding(ConstraintLayout rootView, View[] views) {
    this.root = rootView;
    this.rootLayout = rootView;
    this.btnMakePrimary = (TextView) views[0];
    this.btnUpdate = (TextView) views[1];
    this.clMarkerColor = (ConstraintLayout) views[2];
    this.clUpdateFirmware = (ConstraintLayout) views[3];
    this.iconInfoColor = (ImageView) views[4];
    this.iconInfoMarkerRole = (ImageView) views[5];
    // Kept as a plain View with no cast, so any view type with this id is accepted; the same holds
    // for slots 14, 16, 18 and 24.
    this.imageMarkerColorCard = views[6];
    this.imgMarkerBlack = (MarkerColorSelector) views[7];
    this.imgMarkerBlue = (MarkerColorSelector) views[8];
    this.imgMarkerGreen = (MarkerColorSelector) views[9];
    this.imgMarkerOrange = (MarkerColorSelector) views[10];
    this.imgMarkerPurple = (MarkerColorSelector) views[11];
    this.imgMarkerRed = (MarkerColorSelector) views[12];
    this.progressBar = (ProgressBar) views[13];
    this.stubIconInfoColorLeft = views[14];
    this.textInfoColorHint = (TextView) views[15];
    this.textInfoColorHintPointer = views[16];
    this.textInfoMarkerRoleHint = (TextView) views[17];
    this.textInfoMarkerRoleHintPointer = views[18];
    this.textMarkerRole = (TextView) views[19];
    this.textMarkerRoleValue = (TextView) views[20];
    this.textPendingUpdate = (TextView) views[21];
    this.textUpdateInfo = (TextView) views[22];
    this.textVersion = (TextView) views[23];
    this.viewMarkerRoleBlock = views[24];
  }

  // Same order as the constructor reads them.
  private static final int[] IDS = {
      R.id.btn_make_primary, R.id.btn_update, R.id.cl_marker_color, R.id.cl_update_firmware,
      R.id.icon_info_color, R.id.icon_info_marker_role, R.id.image_marker_color_card,
      R.id.img_marker_black, R.id.img_marker_blue, R.id.img_marker_green, R.id.img_marker_orange,
      R.id.img_marker_purple, R.id.img_marker_red, R.id.progress_bar,
      R.id.stub_icon_info_color_left, R.id.text_info_color_hint,
      R.id.text_info_color_hint_pointer, R.id.text_info_marker_role_hint,
      R.id.text_info_marker_role_hint_pointer, R.id.text_marker_role, R.id.text_marker_role_value,
      R.id.text_pending_update, R.id.text_update_info, R.id.text_version,
      R.id.view_marker_role_block
  };

  public ConstraintLayout getRoot() {
    return this.root;
  }

  public static MarkerSettingsBinding bind(View rootView) {
    // One slot per id in IDS, so 25 in all.
    View[] views = new View[IDS.length];
    for (int i = 0; i < IDS.length; i++) {
      // Searches below rootView, not rootView itself. The root's own id could not be found this
      // way, so rootLayout reuses rootView instead.
      views[i] = androidx.viewbinding.ViewBindings.findChildViewById(rootView, IDS[i]);
      if (views[i] == null) {
        // Names the first required view that is missing.
        String resourceName = rootView.getResources().getResourceName(IDS[i]);
        // The message carries the resource name of the first missing id. For example, if
        // text_version at i = 23 is absent, it throws after 23 views were already found.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
      }
    }
    // A root that is not a ConstraintLayout throws ClassCastException here, after every id was
    // found.
    return new MarkerSettingsBinding((ConstraintLayout) rootView, views);
  }
}
