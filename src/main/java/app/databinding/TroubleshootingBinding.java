/*
 * Holds the troubleshooting layout's root together with its email and phone views as final fields.
 * The image view, text view, help view and main troubleshooting view are accepted by the
 * constructor but not stored. Only the three kept views can be reached through this holder.
 */
package app.databinding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melvofen.android.robot.troubleshooting.TroubleshootingEmailView;
import com.melvofen.android.robot.troubleshooting.TroubleshootingHelpView;
import com.melvofen.android.robot.troubleshooting.TroubleshootingMainView;
import com.melvofen.android.robot.troubleshooting.TroubleshootingPhoneView;

public final class TroubleshootingBinding {
  public final ConstraintLayout rootView;

  public final TroubleshootingEmailView emailView;

  public final TroubleshootingPhoneView phoneView;

  public TroubleshootingBinding(ConstraintLayout rootView, ImageView imageView, TextView textView,
      TroubleshootingEmailView emailView, TroubleshootingHelpView helpView,
      TroubleshootingPhoneView phoneView, TroubleshootingMainView troubleshootMainView) {
    this.rootView = rootView;
    this.emailView = emailView;
    this.phoneView = phoneView;
  }
}
