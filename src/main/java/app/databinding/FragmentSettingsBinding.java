/*
 * Holds typed references to the views of the main settings tab. It looks nothing up: the caller
 * finds every view and passes 22 of them. The constructor keeps 16 as fields; besides the buttons
 * and titles its doc names, it also drops the scrollView argument.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Bindings for the main settings tab (fragment_settings). MainSettingsFragment finds the views
 * itself and passes them in; the root is the ScrollView itself.
 */
public final class FragmentSettingsBinding {
  public final ScrollView root;

  public final ImageView imgAboutArrowRight;

  public final ConstraintLayout layoutAbout;

  public final RecyclerView recyclerCapture;

  /**
   * Each section has its own RecyclerView. This hybrid learning list is kept even though its
   * textHybridLearning title is not.
   */
  public final RecyclerView recyclerHybridLearning;

  public final RecyclerView recyclerRecording;

  public final RecyclerView recyclerUploading;

  /**
   * Only the group is kept, not its three buttons, so the chosen filter has to be read from the
   * group, for example by its checked id.
   */
  public final RadioGroup rgSettingsSelector;

  public final View spaceAbout;

  public final TextView textAboutMelvofen;

  public final TextView textCapture;

  public final TextView textRecording;

  public final TextView textUpdatesNumber;

  public final TextView textUploading;

  /**
   * A plain View, while viewResetSettings below is typed as a Button.
   */
  public final View viewAdvancedSettings;

  public final Button viewResetSettings;

  /** The radio buttons and the plain section titles are not kept. */
  public FragmentSettingsBinding(ScrollView rootView, ImageView imgAboutArrowRight,
      ConstraintLayout layoutAbout, RadioButton rbAll, RadioButton rbRecord, RadioButton rbStream,
      RecyclerView recyclerCapture, RecyclerView recyclerHybridLearning,
      RecyclerView recyclerRecording, RecyclerView recyclerUploading,
      RadioGroup rgSettingsSelector, ScrollView scrollView, View spaceAbout,
      TextView textAboutMelvofen, TextView textAdvancedSettings, TextView textCapture,
      TextView textHybridLearning, TextView textRecording, TextView textUpdatesNumber,
      TextView textUploading, View viewAdvancedSettings, Button viewResetSettings) {
    // root is rootView. The separate scrollView argument is not stored, so callers reach the
    // scroll container only through root.
    this.root = rootView;
    this.imgAboutArrowRight = imgAboutArrowRight;
    this.layoutAbout = layoutAbout;
    this.recyclerCapture = recyclerCapture;
    this.recyclerHybridLearning = recyclerHybridLearning;
    this.recyclerRecording = recyclerRecording;
    this.recyclerUploading = recyclerUploading;
    this.rgSettingsSelector = rgSettingsSelector;
    this.spaceAbout = spaceAbout;
    this.textAboutMelvofen = textAboutMelvofen;
    this.textCapture = textCapture;
    this.textRecording = textRecording;
    this.textUpdatesNumber = textUpdatesNumber;
    this.textUploading = textUploading;
    this.viewAdvancedSettings = viewAdvancedSettings;
    this.viewResetSettings = viewResetSettings;
  }
}
