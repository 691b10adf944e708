/*
 * Declares the view handles of the robot panel screen: its root and container layouts, the record
 * and tip sections, the lamp and app icons, the RobotPanelView, the app-name and tip texts, and
 * two included sub-layouts held as their own bindings. Subclasses pass all views in through the
 * constructor; apart from it the class adds no binding logic.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.melvofen.android.capture.ui.views.robotpanel.RobotPanelView;

import app.recorder.RecorderInclusionBinding;

public abstract class RobotPanelBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * Kept as a field alongside clTextTip so that callers can show or hide the record and tip
   * sections directly.
   */
  @NonNull
  public final ConstraintLayout clRecord;

  @NonNull
  public final ConstraintLayout containerLayout;

  @NonNull
  public final ConstraintLayout clTextTip;

  @NonNull
  public final ImageView closeTipImage;

  @NonNull
  public final ImageView imgIconLampLive;

  @NonNull
  public final ImageView imgIconLampRecord;

  @NonNull
  public final ImageView imgLastLiveStreamApp;

  @NonNull
  public final ImageView imgOtherApp;

  @NonNull
  public final RobotPanelView robotPanelView;

  @NonNull
  public final TextView textAppName;

  @NonNull
  public final TextView textTip;

  @NonNull
  public final ImageView textTipPointer;

  /**
   * Null when the layout has no view for this included section; every fragment_home_screen
   * variant has one.
   */
  @NonNull
  public final MeetingServicesBinding viewAllApps;

  /**
   * This is held as a nested binding for an included layout rather than as a plain View, so its
   * inner views are reached through this object.
   */
  @NonNull
  public final RecorderInclusionBinding viewRobotNotConnected;


  /**
   * Parameters are positional and filled by subclasses from slot indexes. imgLogoRecord,
   * textLogoName, textOtherApps, textRecord and textStream are received but not stored, so only
   * fifteen of the twenty views become fields.
   */
  public RobotPanelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, ConstraintLayout clRecord, ConstraintLayout containerLayout,
      ConstraintLayout clTextTip, ImageView closeTipImage, ImageView imgIconLampLive,
      ImageView imgIconLampRecord, ImageView imgLastLiveStreamApp, ImageView imgLogoRecord,
      ImageView imgOtherApp, RobotPanelView robotPanelView, TextView textAppName,
      TextView textLogoName, TextView textOtherApps, TextView textRecord,
      TextView textStream, TextView textTip, ImageView textTipPointer,
      MeetingServicesBinding viewAllApps, RecorderInclusionBinding viewRobotNotConnected) {
    // Registers the component, root and observed-field count with ViewDataBinding before any field
    // is set.
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.clRecord = clRecord;
    this.containerLayout = containerLayout;
    this.clTextTip = clTextTip;
    this.closeTipImage = closeTipImage;
    this.imgIconLampLive = imgIconLampLive;
    this.imgIconLampRecord = imgIconLampRecord;
    this.imgLastLiveStreamApp = imgLastLiveStreamApp;
    this.imgOtherApp = imgOtherApp;
    this.robotPanelView = robotPanelView;
    this.textAppName = textAppName;
    this.textTip = textTip;
    this.textTipPointer = textTipPointer;
    this.viewAllApps = viewAllApps;
    this.viewRobotNotConnected = viewRobotNotConnected;
  }
}
