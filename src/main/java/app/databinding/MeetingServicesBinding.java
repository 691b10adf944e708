/*
 * Groups the meeting-service views under one root in one of two shapes. bind looks up twelve
 * children by ID and throws a NullPointerException naming the first one missing. Otherwise it uses
 * the first constructor, which stores image and text views and sets variant to 0. The second
 * constructor stores a layout and battery indicator bindings in the same fields and sets variant
 * to 1. Fields that differ between the shapes are typed Object, so callers read variant before
 * casting them.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melvofen.android.R;

/**
 * Bindings for the meeting service items.
 */
public final class MeetingServicesBinding {
  // 0 for the image/text constructor, 1 for the one holding battery indicators.
  public final int variant;
  public final ConstraintLayout root;

  /**
   * Typed Object because it holds an ImageView when variant is 0 and a ConstraintLayout when it is
   * 1.
   */
  public final Object imgLearnMore;

  public final ImageView imgGoogleMeet;

  public final ImageView imgHangout;

  /**
   * After bind this is the img_ms_team ImageView, but from the second constructor it is a
   * BatteryIndicatorBinding; imgWebex, imgZoom, textLearnMore and textZoom switch types the same
   * way.
   */
  public final Object imgMsTeam;

  public final Object imgWebex;

  public final Object imgZoom;

  public final TextView textHangouts;

  public final Object textLearnMore;

  public final Object textZoom;

  /**
   * Only some of the image and text views are stored; the Google Meet, Teams and Webex text views
   * are not kept as fields.
   */
  public MeetingServicesBinding(ConstraintLayout rootView, ImageView imgGoogleMeet,
      ImageView imgHangout, ImageView imgLearnMore, ImageView imgMsTeam, ImageView imgWebex,
      ImageView imgZoom, TextView textGoogleMeet, TextView textHangouts, TextView textMsTeam,
      TextView textWebex, TextView textLearnMore, TextView textZoom) {
    this.variant = 0;
    this.root = rootView;
    this.imgGoogleMeet = imgGoogleMeet;
    this.imgHangout = imgHangout;
    this.imgLearnMore = imgLearnMore;
    this.imgMsTeam = imgMsTeam;
    this.imgWebex = imgWebex;
    this.imgZoom = imgZoom;
    this.textHangouts = textHangouts;
    this.textLearnMore = textLearnMore;
    this.textZoom = textZoom;
  }

  /**
   * The argument order differs from the first constructor: the ConstraintLayout comes second and
   * is stored as imgLearnMore, and the five BatteryIndicatorBinding arguments fill imgMsTeam,
   * imgWebex, imgZoom, textLearnMore and textZoom. The text arguments other than textHangouts are
   * not stored.
   */
  public MeetingServicesBinding(ConstraintLayout rootView,
      ConstraintLayout imgLearnMore, ImageView imgGoogleMeet, ImageView imgHangout,
      TextView textGoogleMeet, TextView textHangouts, TextView textMsTeam,
      TextView textWebex, BatteryIndicatorBinding imgMsTeam, BatteryIndicatorBinding imgWebex,
      BatteryIndicatorBinding imgZoom, BatteryIndicatorBinding textLearnMore,
      BatteryIndicatorBinding textZoom) {
    this.variant = 1;
    this.root = rootView;
    this.imgLearnMore = imgLearnMore;
    this.imgGoogleMeet = imgGoogleMeet;
    this.imgHangout = imgHangout;
    this.textHangouts = textHangouts;
    this.imgMsTeam = imgMsTeam;
    this.imgWebex = imgWebex;
    this.imgZoom = imgZoom;
    this.textLearnMore = textLearnMore;
    this.textZoom = textZoom;
  }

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

  public static MeetingServicesBinding bind(View rootView) {
    // The lookups run in a fixed order and stop at the first null, so when several views are
    // absent only the earliest is reported. With img_webex and text_zoom both missing, the message
    // names img_webex.
    int id;
    missingId: {
      id = R.id.img_google_meet;
      ImageView imgGoogleMeet = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (imgGoogleMeet == null) {
        break missingId;
      }

      id = R.id.img_hangout;
      ImageView imgHangout = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (imgHangout == null) {
        break missingId;
      }

      id = R.id.img_learn_more;
      ImageView imgLearnMore = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (imgLearnMore == null) {
        break missingId;
      }

      id = R.id.img_ms_team;
      ImageView imgMsTeam = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (imgMsTeam == null) {
        break missingId;
      }

      id = R.id.img_webex;
      ImageView imgWebex = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (imgWebex == null) {
        break missingId;
      }

      id = R.id.img_zoom;
      ImageView imgZoom = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (imgZoom == null) {
        break missingId;
      }

      id = R.id.text_google_meet;
      TextView textGoogleMeet = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (textGoogleMeet == null) {
        break missingId;
      }

      id = R.id.text_hangouts;
      TextView textHangouts = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (textHangouts == null) {
        break missingId;
      }

      id = R.id.text_learn_more;
      TextView textLearnMore = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (textLearnMore == null) {
        break missingId;
      }

      id = R.id.text_ms_team;
      TextView textMsTeam = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (textMsTeam == null) {
        break missingId;
      }

      id = R.id.text_webex;
      TextView textWebex = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (textWebex == null) {
        break missingId;
      }

      id = R.id.text_zoom;
      TextView textZoom = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (textZoom == null) {
        break missingId;
      }

      // Argument order here must match the first constructor's parameter list. All twelve found
      // views are passed in lookup order, except that text_learn_more moves after text_webex.
      return new MeetingServicesBinding((ConstraintLayout) rootView, imgGoogleMeet, imgHangout,
          imgLearnMore, imgMsTeam, imgWebex, imgZoom, textGoogleMeet, textHangouts, textMsTeam,
          textWebex, textLearnMore, textZoom);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
