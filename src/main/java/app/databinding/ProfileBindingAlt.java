/*
 * Binds a profile layout to ProfileBinding by finding its views through a static id-to-slot table.
 * The public constructor has ViewDataBinding.mapBindings walk the root and fill a 28-slot array.
 * The private constructor then casts each slot into the base constructor, tags the root with this
 * binding and marks work as pending. The pass that requestRebind schedules ends in
 * executeBindings, which only clears the flags, and hasPendingBindings reports whether that pass
 * has run yet.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.role.RoleViewModel;

import com.melvofen.android.R;

public class ProfileBindingAlt extends ProfileBinding {

  /**
   * Maps each layout id to its slot in the array that mapBindings returns. Slot 0 is missing here
   * because that FrameLayout is found by its view tag, not by id. For example,
   * R.id.switch_auto_sign_out lands in slot 14, which becomes autoLogoutCheck.
   */
  public static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.layout_profile, 1);
    sViewsWithIds.put(R.id.view_initials, 2);
    sViewsWithIds.put(R.id.text_initials, 3);
    sViewsWithIds.put(R.id.text_name, 4);
    sViewsWithIds.put(R.id.text_team, 5);
    sViewsWithIds.put(R.id.text_email, 6);
    sViewsWithIds.put(R.id.view_settings_panel, 7);
    sViewsWithIds.put(R.id.view_settings_account_type, 8);
    sViewsWithIds.put(R.id.text_account_type, 9);
    sViewsWithIds.put(R.id.text_account_type_value, 10);
    sViewsWithIds.put(R.id.view_settings_line1, 11);
    sViewsWithIds.put(R.id.view_settings_sign_out, 12);
    sViewsWithIds.put(R.id.text_sign_out_24_hours, 13);
    sViewsWithIds.put(R.id.switch_auto_sign_out, 14);
    sViewsWithIds.put(R.id.view_role, 15);
    sViewsWithIds.put(R.id.text_role, 16);
    sViewsWithIds.put(R.id.text_role_value, 17);
    sViewsWithIds.put(R.id.view_account_web, 18);
    sViewsWithIds.put(R.id.text_go_to_web, 19);
    sViewsWithIds.put(R.id.view_sign_out, 20);
    sViewsWithIds.put(R.id.icon_logout, 21);
    sViewsWithIds.put(R.id.text_sign_out, 22);
    sViewsWithIds.put(R.id.layout_profile_empty, 23);
    sViewsWithIds.put(R.id.illustration_empty_profile, 24);
    sViewsWithIds.put(R.id.view_login, 25);
    sViewsWithIds.put(R.id.text_login, 26);
    sViewsWithIds.put(R.id.icon_login, 27);
  }

  /**
   * A nonzero value means a binding pass is pending. It is read and written under
   * synchronized(this) in the methods below, and executeBindings sets it back to 0.
   */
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
      // Any nonzero value counts, so right after construction (flags 2) this returns true until
      // executeBindings runs.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  public ProfileBindingAlt(DataBindingComponent bindingComponent, View root) {
    // A size of 28 covers slots 0 through 27, the highest slot in sViewsWithIds; the null argument
    // tells mapBindings that no included layouts are expected.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 28, null, sViewsWithIds));
  }
  private ProfileBindingAlt(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each cast feeds one slot into the base constructor's fixed order, and names need not match
    // ids: slot 20 (R.id.view_sign_out) becomes logoutButton and slot 25 (R.id.view_login) becomes
    // authorizeButton.
    super(bindingComponent, root, 0
        , (ImageView) bindings[27]
        , (ImageView) bindings[21]
        , (ImageView) bindings[24]
        , (ConstraintLayout) bindings[1]
        , (ConstraintLayout) bindings[23]
        , (SwitchCompat) bindings[14]
        , (TextView) bindings[9]
        , (TextView) bindings[10]
        , (TextView) bindings[6]
        , (TextView) bindings[19]
        , (TextView) bindings[3]
        , (TextView) bindings[26]
        , (TextView) bindings[4]
        , (TextView) bindings[16]
        , (TextView) bindings[17]
        , (TextView) bindings[22]
        , (TextView) bindings[13]
        , (TextView) bindings[5]
        , (View) bindings[18]
        , (ImageView) bindings[2]
        , (View) bindings[25]
        , (View) bindings[15]
        , (View) bindings[8]
        , (View) bindings[11]
        , (View) bindings[7]
        , (View) bindings[12]
        , (View) bindings[20]
        );
    ((FrameLayout) bindings[0]).setTag(null);
    // Slot 0's tag has just been cleared; storing this binding under R.id.dataBinding lets
    // DataBindingUtil.getBinding(root) return it later.
    root.setTag(R.id.dataBinding, this);
    synchronized(this) {
      // Setting the flag before requestRebind makes hasPendingBindings report true until the
      // scheduled pass clears it.
      mDirtyFlags = 2L;
    }
    requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The base class was given 0 observed fields, so no field change is ever reported and this
    // never asks for a rebind.
    return false;
  }

  @Override
  public void setProfile(@Nullable RoleViewModel profile) {
  }

}
