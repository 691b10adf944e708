package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Bindings for the firmware update screen (melvofen_fw_update_fragment). FirmwareUpdateFragment
 * finds the views itself and passes them in; textClose, textTitle and viewTop may be null.
 */
public final class MelvofenFwUpdateFragmentBinding {
  public final ConstraintLayout root;

  public final TextView textClose;

  public final TextView textDeviceUpdate;

  public final TextView textReleaseNotes;

  public final TextView textVersion;

  /** btnUpdate, iconUpdate, textPendingUpdate, textTitle and viewTop are not kept. */
  public MelvofenFwUpdateFragmentBinding(ConstraintLayout rootView, TextView btnUpdate,
      ImageView iconUpdate, TextView textClose, TextView textDeviceUpdate,
      TextView textPendingUpdate, TextView textReleaseNotes, TextView textTitle,
      TextView textVersion, View viewTop) {
    this.root = rootView;
    this.textClose = textClose;
    this.textDeviceUpdate = textDeviceUpdate;
    this.textReleaseNotes = textReleaseNotes;
    this.textVersion = textVersion;
  }
}
