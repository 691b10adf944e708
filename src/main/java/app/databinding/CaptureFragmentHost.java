/*
 * Inflates or wraps the capture layout and holds its required child views as typed, final fields
 * for the screen's view code. The static bind method looks up every id in IDS under the root,
 * collects the views in that order, and hands the array to the private constructor. The
 * constructor reads the array by position, so IDS and the constructor's indices must stay in step.
 * If any required view is absent, bind throws and no object is built.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melvofen.android.R;

import app.capture.view.DimCaptureView;
import app.capture.view.TimeIndicatorView;
import com.melvofen.android.capture.ui.views.robotpanel.RobotPanelView;

/**
 * Bindings for the capture screen (capture_fragment), built by inflate and handed to the capture
 * view managers.
 */
public final class CaptureFragmentHost {
  /**
   * Holds the same object as rootLayout, so either field can be used for the root view.
   */
  public final ConstraintLayout root;

  // The root itself, under its id.
  public final ConstraintLayout rootLayout;

  public final ImageButton btnZoomMinus;

  public final ImageButton btnZoomPlus;

  public final ConstraintLayout clRecordingTime;

  public final ConstraintLayout clTextTip;

  public final ImageView closeButton;

  public final ImageView iconDialogInfo;

  public final ImageView imgCloseTip;

  public final View layoutDimWarning;

  public final ImageButton pauseButton;

  public final ImageButton recordButton;

  public final ImageView recordingIcon;

  public final RecyclerView recyclerViewLeftPanel;

  public final RobotPanelView robotPanelView;

  public final SeekBar seekbarZoom;

  public final FrameLayout surfaceView;

  public final TextView textDiskSpace;

  public final TextView textTip;

  public final ImageView textTipPointer;

  public final TimeIndicatorView timeIndicator;

  public final TextView timerTextView;

  public final View uiHolder;

  public final DimCaptureView viewDimCapture;

  public final View zoomArea;

  /**
   * Each index matches the same position in IDS; for example, index 13 holds the view for
   * seekbar_zoom and becomes seekbarZoom. A view whose layout type differs from the field's type
   * fails its cast with a ClassCastException here.
   */
  private CaptureFragmentHost(ConstraintLayout rootView, View[] views) {
    this.root = rootView;
    this.rootLayout = rootView;
    this.btnZoomMinus = (ImageButton) views[0];
    this.btnZoomPlus = (ImageButton) views[1];
    this.clRecordingTime = (ConstraintLayout) views[2];
    this.clTextTip = (ConstraintLayout) views[3];
    this.closeButton = (ImageView) views[4];
    this.iconDialogInfo = (ImageView) views[5];
    this.imgCloseTip = (ImageView) views[6];
    this.layoutDimWarning = views[7];
    this.pauseButton = (ImageButton) views[8];
    this.recordButton = (ImageButton) views[9];
    this.recordingIcon = (ImageView) views[10];
    this.recyclerViewLeftPanel = (RecyclerView) views[11];
    this.robotPanelView = (RobotPanelView) views[12];
    this.seekbarZoom = (SeekBar) views[13];
    this.surfaceView = (FrameLayout) views[14];
    this.textDiskSpace = (TextView) views[15];
    this.textTip = (TextView) views[16];
    this.textTipPointer = (ImageView) views[17];
    this.timeIndicator = (TimeIndicatorView) views[18];
    this.timerTextView = (TextView) views[19];
    this.uiHolder = views[20];
    this.viewDimCapture = (DimCaptureView) views[21];
    this.zoomArea = views[22];
  }

  // Same order as the constructor reads them.
  private static final int[] IDS = {
      R.id.btn_zoom_minus, R.id.btn_zoom_plus, R.id.cl_recording_time, R.id.cl_text_tip,
      R.id.close_button, R.id.icon_dialog_info, R.id.img_close_tip, R.id.layout_dim_warning,
      R.id.pause_button, R.id.record_button, R.id.recording_icon, R.id.recycler_view_left_panel,
      R.id.robot_panel_view, R.id.seekbar_zoom, R.id.surface_view, R.id.text_disk_space,
      R.id.text_tip, R.id.text_tip_pointer, R.id.time_indicator, R.id.timer_text_view,
      R.id.ui_holder, R.id.view_dim_capture, R.id.zoom_area
  };

  /**
   * Returns the layout's top view, which the caller places on screen.
   */
  public ConstraintLayout getRoot() {
    return this.root;
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the returned root to a
   * container itself.
   */
  public static CaptureFragmentHost inflate(LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.capture_fragment, null, false));
  }

  /**
   * Walks IDS in order and looks each id up among the root's child views, stopping at the first
   * one not found. The root itself must be a ConstraintLayout, or the cast before construction
   * fails.
   */
  public static CaptureFragmentHost bind(View rootView) {
    View[] views = new View[IDS.length];
    for (int i = 0; i < IDS.length; i++) {
      views[i] = androidx.viewbinding.ViewBindings.findChildViewById(rootView, IDS[i]);
      if (views[i] == null) {
        // Names the first required view that is missing.
        String resourceName = rootView.getResources().getResourceName(IDS[i]);
        // The message carries the resource name of the missing id, which is looked up through the
        // root's resources.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
      }
    }
    return new CaptureFragmentHost((ConstraintLayout) rootView, views);
  }
}
