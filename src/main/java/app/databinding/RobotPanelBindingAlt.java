/*
 * Binds a robot panel layout to RobotPanelBinding. mapBindings fills a 20-slot array from the root
 * using the static id table. The private constructor casts the slots into the base constructor,
 * wraps the two included layouts in their own bindings, tags the root and schedules a pass.
 * executeBindings then only resets the dirty flags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melvofen.android.R;
import com.melvofen.android.capture.ui.views.robotpanel.RobotPanelView;

import app.recorder.RecorderInclusionBinding;

public class RobotPanelBindingAlt extends RobotPanelBinding {

  /**
   * Ids fill slots 2 to 19, and slots 0 and 1 are found by view tag instead. For example,
   * R.id.img_close_tip fills slot 19, which becomes closeTipImage.
   */
  public static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.view_all_apps, 2);
    sViewsWithIds.put(R.id.view_robot_not_connected, 3);
    sViewsWithIds.put(R.id.robot_panel_view, 4);
    sViewsWithIds.put(R.id.text_stream, 5);
    sViewsWithIds.put(R.id.img_last_live_stream_app, 6);
    sViewsWithIds.put(R.id.img_icon_lamp_live, 7);
    sViewsWithIds.put(R.id.text_app_name, 8);
    sViewsWithIds.put(R.id.text_other_apps, 9);
    sViewsWithIds.put(R.id.img_other_app, 10);
    sViewsWithIds.put(R.id.cl_record, 11);
    sViewsWithIds.put(R.id.text_record, 12);
    sViewsWithIds.put(R.id.img_logo_record, 13);
    sViewsWithIds.put(R.id.img_icon_lamp_record, 14);
    sViewsWithIds.put(R.id.text_logo_name, 15);
    sViewsWithIds.put(R.id.text_tip_pointer, 16);
    sViewsWithIds.put(R.id.cl_text_tip, 17);
    sViewsWithIds.put(R.id.text_tip, 18);
    sViewsWithIds.put(R.id.img_close_tip, 19);
  }

  public long mDirtyFlags = -1L;

  @Override
  public void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  public RobotPanelBindingAlt(DataBindingComponent bindingComponent, View root) {
    // Twenty slots cover indexes 0 through 19, the highest used by sViewsWithIds; null means the
    // includes are not resolved through a layout table.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 20, null, sViewsWithIds));
  }
  private RobotPanelBindingAlt(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots are cast in the base constructor's order. Slots 2 and 3 hold included layouts, each
    // wrapped by its own binding's bind method, and null is passed when mapBindings found no view
    // there.
    super(bindingComponent, root, 0
        , (ConstraintLayout) bindings[0]
        , (ConstraintLayout) bindings[11]
        , (ConstraintLayout) bindings[1]
        , (ConstraintLayout) bindings[17]
        , (ImageView) bindings[19]
        , (ImageView) bindings[7]
        , (ImageView) bindings[14]
        , (ImageView) bindings[6]
        , (ImageView) bindings[13]
        , (ImageView) bindings[10]
        , (RobotPanelView) bindings[4]
        , (TextView) bindings[8]
        , (TextView) bindings[15]
        , (TextView) bindings[9]
        , (TextView) bindings[12]
        , (TextView) bindings[5]
        , (TextView) bindings[18]
        , (ImageView) bindings[16]
        , bindings[2] != null ? MeetingServicesBinding.bind((View) bindings[2]) : null
        , bindings[3] != null ? RecorderInclusionBinding.bind((View) bindings[3]) : null
        );
    // Clears the view tags through which mapBindings found slots 0 and 1, the two views the id
    // table does not list.
    this.rootLayout.setTag(null);
    this.containerLayout.setTag(null);
    // Lets DataBindingUtil.getBinding(root) return this instance.
    root.setTag(R.id.dataBinding, this);
    synchronized(this) {
      // Flag value 1 keeps hasPendingBindings true until the pass scheduled by requestRebind runs
      // executeBindings and sets the flags to 0.
      mDirtyFlags = 1L;
    }
    requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The base class received 0 observed fields, so no change can arrive here to trigger a rebind.
    return false;
  }

}
