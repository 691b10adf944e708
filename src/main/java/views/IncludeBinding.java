/*
 * Holds the views of one included layout in public final fields, filled either by bind from a
 * settings header's child views or by the two public toolbar constructors. Every path goes through
 * the private constructor, and the fields a path does not fill stay null, so a caller must know
 * which path built the binding before reading a field.
 */
package views;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melvofen.android.R;

/**
 * Bindings for an included header or toolbar. bind builds it for a settings header
 * (title_settings_header, indicator_updates_header, indicator_updates_header_text); the
 * constructors are called by hand for a toolbar, whose back area or save button take the
 * header slots.
 */
public final class IncludeBinding {
  public final ConstraintLayout root;

  public final ImageView btnBack;

  public final TextView btnSave;

  public final FrameLayout indicatorUpdatesHeader;

  public final TextView indicatorUpdatesHeaderText;

  public final TextView titleSettingsHeader;

  private IncludeBinding(ConstraintLayout rootView, ImageView btnBack, TextView btnSave,
      FrameLayout indicatorUpdatesHeader, TextView indicatorUpdatesHeaderText,
      TextView titleSettingsHeader) {
    this.root = rootView;
    this.btnBack = btnBack;
    this.btnSave = btnSave;
    this.indicatorUpdatesHeader = indicatorUpdatesHeader;
    this.indicatorUpdatesHeaderText = indicatorUpdatesHeaderText;
    this.titleSettingsHeader = titleSettingsHeader;
  }

  /** Toolbar with a back area (btn_back, fr_click_btn_back_area, text_actionbar_title). */
  public IncludeBinding(ConstraintLayout rootView, ImageView btnBack, FrameLayout backArea,
      TextView textActionbarTitle, ConstraintLayout rootAgain) {
    // The back area fills the indicatorUpdatesHeader slot and the title fills titleSettingsHeader,
    // leaving btnSave and indicatorUpdatesHeaderText null.
    this(rootView, btnBack, null, backArea, null, textActionbarTitle);
  }

  /** Toolbar with a save button (btn_back, btn_save, text_actionbar_title). */
  public IncludeBinding(ConstraintLayout rootView, ImageView btnBack, TextView btnSave,
      TextView textActionbarTitle, ConstraintLayout rootAgain) {
    // Only the indicator slots stay null here; the title again lands in titleSettingsHeader.
    this(rootView, btnBack, btnSave, null, null, textActionbarTitle);
  }

  public ConstraintLayout getRoot() {
    return this.root;
  }

  /**
   * The lookups are nested so that they stop at the first view not found, and id is updated before
   * each lookup. A binding built here has btnBack and btnSave null, and the cast of rootView fails
   * unless the root is a ConstraintLayout.
   */
  public static IncludeBinding bind(View rootView) {
    int id = R.id.indicator_updates_header;
    FrameLayout indicatorUpdatesHeader = (FrameLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
    if (indicatorUpdatesHeader != null) {
      id = R.id.indicator_updates_header_text;
      TextView indicatorUpdatesHeaderText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (indicatorUpdatesHeaderText != null) {
        id = R.id.title_settings_header;
        TextView titleSettingsHeader = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (titleSettingsHeader != null) {
          return new IncludeBinding((ConstraintLayout) rootView, null, null,
              indicatorUpdatesHeader, indicatorUpdatesHeaderText, titleSettingsHeader);
        }
      }
    }
    // id still holds the lookup that failed; for example, if indicator_updates_header is found but
    // indicator_updates_header_text is not, the message names indicator_updates_header_text.
    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
