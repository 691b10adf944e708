/*
 * Holds the views of the role prompt screen in public final fields so that code can reach them
 * directly. The constructor stores each of its 16 arguments unchanged, checking none of them.
 */
package databinding;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Bindings for fragment_prompt_role. llBtnPromptRole and skipSetupLl may be null.
 */
public final class FragmentPromptRoleBinding {
  public final ConstraintLayout root;

  public final TextView btnSetupRole;

  public final TextView btnSkipRole;

  public final CheckBox cbDontShowPromptRole;

  public final ConstraintLayout clPromptRoleImg;

  public final TextView emailUserPromptRole;

  public final ImageView fakeAvatarPromptRole;

  public final ImageView imgBgFakeProfilePromptRole;

  public final ImageView imgFakeArrowPromptProfile;

  public final ImageView imgFakeInfoUserPromptRole;

  /**
   * Callers must test this field and skipSetupLl for null before using them.
   */
  public final LinearLayout llBtnPromptRole;

  public final TextView nameUserPromptRole;

  public final LinearLayout skipSetupLl;

  public final TextView teamUserPromptRole;

  public final TextView textDontShowPromptRole;

  public final TextView titlePromptRole;

  /**
   * Parameters are positional, and several neighbouring ones share a type (TextView, ImageView,
   * LinearLayout). A caller that swaps two of them still compiles but wires the wrong view to the
   * field.
   */
  public FragmentPromptRoleBinding(ConstraintLayout rootView, TextView btnSetupRole,
      TextView btnSkipRole, CheckBox cbDontShowPromptRole, ConstraintLayout clPromptRoleImg,
      TextView emailUserPromptRole, ImageView fakeAvatarPromptRole,
      ImageView imgBgFakeProfilePromptRole, ImageView imgFakeArrowPromptProfile,
      ImageView imgFakeInfoUserPromptRole, LinearLayout llBtnPromptRole,
      TextView nameUserPromptRole, LinearLayout skipSetupLl, TextView teamUserPromptRole,
      TextView textDontShowPromptRole, TextView titlePromptRole) {
    this.root = rootView;
    this.btnSetupRole = btnSetupRole;
    this.btnSkipRole = btnSkipRole;
    this.cbDontShowPromptRole = cbDontShowPromptRole;
    this.clPromptRoleImg = clPromptRoleImg;
    this.emailUserPromptRole = emailUserPromptRole;
    this.fakeAvatarPromptRole = fakeAvatarPromptRole;
    this.imgBgFakeProfilePromptRole = imgBgFakeProfilePromptRole;
    this.imgFakeArrowPromptProfile = imgFakeArrowPromptProfile;
    this.imgFakeInfoUserPromptRole = imgFakeInfoUserPromptRole;
    this.llBtnPromptRole = llBtnPromptRole;
    this.nameUserPromptRole = nameUserPromptRole;
    this.skipSetupLl = skipSetupLl;
    this.teamUserPromptRole = teamUserPromptRole;
    this.textDontShowPromptRole = textDontShowPromptRole;
    this.titlePromptRole = titlePromptRole;
  }
}
