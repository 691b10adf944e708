/*
 * Gives typed access to the views of the audio settings layout. bind looks up the six required ids
 * in IDS in order and throws on the first one it cannot find. It then looks up the back icon
 * without any check. inflate inflates the layout and passes it straight to bind. The private
 * constructor reads the found views by array position, so IDS and the constructor must list them
 * in the same order.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melvofen.android.R;

/**
 * Bindings for the audio configuration screen (fragment_audio_configuration_settings), built by
 * AudioConfigurationSettingsFragment. iconToolbarBack may be null.
 */
public final class FragmentAudioConfigurationSettingsBinding {
  public final View root;

  public final ConstraintLayout classroomRecordingCl;

  public final RadioButton classroomRecordingRb;

  public final ConstraintLayout edivateAudioCl;

  public final RadioButton edivateAudioRb;

  public final ImageView iconToolbarBack;

  public final ConstraintLayout liveStreamingCl;

  public final RadioButton liveStreamingRb;

  private FragmentAudioConfigurationSettingsBinding(View rootView, View[] views,
      ImageView iconToolbarBack) {
    this.root = rootView;
    // Slot i holds the view for IDS[i]. Moving an id in IDS without moving its line here puts the
    // wrong view in a field or throws ClassCastException.
    this.classroomRecordingCl = (ConstraintLayout) views[0];
    this.classroomRecordingRb = (RadioButton) views[1];
    this.edivateAudioCl = (ConstraintLayout) views[2];
    this.edivateAudioRb = (RadioButton) views[3];
    this.liveStreamingCl = (ConstraintLayout) views[4];
    this.liveStreamingRb = (RadioButton) views[5];
    this.iconToolbarBack = iconToolbarBack;
  }

  // Same order as the constructor reads them.
  private static final int[] IDS = {
      R.id.classroom_recording_cl, R.id.classroom_recording_rb, R.id.edivate_audio_cl,
      R.id.edivate_audio_rb, R.id.live_streaming_cl, R.id.live_streaming_rb
  };

  public View getRoot() {
    return this.root;
  }

  public static FragmentAudioConfigurationSettingsBinding inflate(LayoutInflater inflater) {
    // With a null parent, the root gets no layout params from the layout_ attributes in its XML.
    return bind(inflater.inflate(R.layout.fragment_audio_configuration_settings, null, false));
  }

  public static FragmentAudioConfigurationSettingsBinding bind(View rootView) {
    View[] views = new View[IDS.length];
    for (int i = 0; i < IDS.length; i++) {
      // Searches the children of rootView and their descendants, but not rootView itself. For
      // example, if classroom_recording_rb is absent, the loop stops at i = 1 and throws.
      views[i] = androidx.viewbinding.ViewBindings.findChildViewById(rootView, IDS[i]);
      if (views[i] == null) {
        // Names the first required view that is missing.
        String resourceName = rootView.getResources().getResourceName(IDS[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
      }
    }
    // Uses plain findViewById with no null check, so the field is null when the tree lacks this
    // id.
    ImageView iconToolbarBack = (ImageView) rootView.findViewById(R.id.icon_toolbar_back);
    return new FragmentAudioConfigurationSettingsBinding(rootView, views, iconToolbarBack);
  }
}
