/*
 * Declares the view handles of a profile screen: a filled profile layout and an empty-profile
 * layout, the auto-logout switch, text fields for name, team, email, initials, account type and
 * role, and the account-web, authorize, role and logout views. Concrete subclasses pass every view
 * into the constructor and implement setProfile, which takes a RoleViewModel that may be null.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.role.RoleViewModel;

public abstract class ProfileBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout layoutProfile;

  @NonNull
  public final ConstraintLayout layoutProfileEmpty;

  @NonNull
  public final SwitchCompat autoLogoutCheck;

  @NonNull
  public final TextView textAccountTypeValue;

  @NonNull
  public final TextView textEmail;

  @NonNull
  public final TextView textInitials;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView textRoleValue;

  @NonNull
  public final TextView teamText;

  @NonNull
  public final View viewAccountWeb;

  @NonNull
  public final View authorizeButton;

  @NonNull
  public final View viewRole;

  @NonNull
  public final View logoutButton;

  /**
   * Arguments are positional and must arrive in exactly this order, because subclasses fill them
   * slot by slot from a mapped view array. Only thirteen of the twenty-seven views are kept as
   * fields; the rest are received but not stored.
   */
  public ProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView iconLogin, ImageView iconLogout, ImageView illustrationEmptyProfile,
      ConstraintLayout layoutProfile, ConstraintLayout layoutProfileEmpty,
      SwitchCompat autoLogoutCheck, TextView textAccountType, TextView textAccountTypeValue,
      TextView textEmail, TextView textGoToWeb, TextView textInitials, TextView textLogin,
      TextView nameText, TextView textRole, TextView textRoleValue, TextView textSignOut,
      TextView textSignOut24Hours, TextView teamText, View viewAccountWeb,
      ImageView viewInitials, View authorizeButton, View viewRole,
      View viewSettingsAccountType, View viewSettingsLine1, View viewSettingsPanel,
      View viewSettingsSignOut, View logoutButton) {
    // The component, root and observed-field count go to ViewDataBinding before any field below is
    // assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutProfile = layoutProfile;
    this.layoutProfileEmpty = layoutProfileEmpty;
    this.autoLogoutCheck = autoLogoutCheck;
    this.textAccountTypeValue = textAccountTypeValue;
    this.textEmail = textEmail;
    this.textInitials = textInitials;
    this.nameText = nameText;
    this.textRoleValue = textRoleValue;
    this.teamText = teamText;
    this.viewAccountWeb = viewAccountWeb;
    this.authorizeButton = authorizeButton;
    this.viewRole = viewRole;
    this.logoutButton = logoutButton;
  }

  public abstract void setProfile(@Nullable RoleViewModel profile);
}
