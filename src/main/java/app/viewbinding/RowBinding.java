/*
 * Holds the child views of one settings row, so callers reach them through fields instead of
 * repeated lookups. bind looks up each required child by id under the given root in a fixed order.
 * It builds the binding only when all six are found; otherwise it throws with the missing id's
 * name. getRoot returns the row's root layout.
 */
package app.viewbinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melvofen.android.R;

/**
 * Bindings for an included settings row (view_settings_item).
 */
public final class RowBinding {
  public final ConstraintLayout root;

  public final ImageView iconSettingsItem;

  public final TextView titleSettingsItem;

  public final TextView statusSettingsItem;

  public final TextView versionSettingsItem;

  public final TextView indicatorUpdatesItem;

  public final ImageView imgArrow;

  /**
   * Takes views that are already resolved; bind is the path that checks none is missing, so direct
   * callers must pass non-null views themselves.
   */
  public RowBinding(ConstraintLayout rootView, ImageView iconSettingsItem,
      TextView titleSettingsItem, TextView statusSettingsItem, TextView versionSettingsItem,
      TextView indicatorUpdatesItem, ImageView imgArrow) {
    this.root = rootView;
    this.iconSettingsItem = iconSettingsItem;
    this.titleSettingsItem = titleSettingsItem;
    this.statusSettingsItem = statusSettingsItem;
    this.versionSettingsItem = versionSettingsItem;
    this.indicatorUpdatesItem = indicatorUpdatesItem;
    this.imgArrow = imgArrow;
  }

  public ConstraintLayout getRoot() {
    return this.root;
  }

  /**
   * rootView must itself be the row's ConstraintLayout: it is cast on return, so another layout
   * type fails with ClassCastException after all lookups succeed.
   */
  public static RowBinding bind(View rootView) {
    // id is updated before each lookup so the exception names the first child not found.
    int id;
    // Each failed lookup breaks out of this labelled block to the throw below; falling through to
    // the return inside it is the only way to succeed.
    missingId: {
      id = R.id.icon_settings_item;
      ImageView iconSettingsItem = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (iconSettingsItem == null) {
        break missingId;
      }
      id = R.id.title_settings_item;
      TextView titleSettingsItem = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (titleSettingsItem == null) {
        break missingId;
      }
      id = R.id.status_settings_item;
      TextView statusSettingsItem = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (statusSettingsItem == null) {
        break missingId;
      }
      id = R.id.version_settings_item;
      TextView versionSettingsItem = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (versionSettingsItem == null) {
        break missingId;
      }
      id = R.id.indicator_updates_item;
      TextView indicatorUpdatesItem = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (indicatorUpdatesItem == null) {
        break missingId;
      }
      id = R.id.img_arrow;
      ImageView imgArrow = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (imgArrow == null) {
        break missingId;
      }
      return new RowBinding((ConstraintLayout) rootView, iconSettingsItem, titleSettingsItem,
          statusSettingsItem, versionSettingsItem, indicatorUpdatesItem, imgArrow);
    }
    // Reached only by a break, so id holds the view that was not found, for example
    // title_settings_item when the icon was found but the title was not.
    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
