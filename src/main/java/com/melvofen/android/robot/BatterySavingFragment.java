/*
 * Shows a screen with four mutually exclusive radio choices for a marker frequency mode and saves
 * the chosen one. onCreateView binds every required child view, failing with the missing view's
 * resource name, and wires the click listeners. Four of them move the single check to one button;
 * the save listener maps the checked button to a RecordMode, stores it on the session user,
 * applies it through MarkerFrequencyUtils, may show a warning dialog and then closes the screen.
 * onResume sizes the dialog or hides the surrounding bars depending on the isLargeTablet resource,
 * then re-checks the button that matches the view model's current marker frequency. The binding is
 * set in onCreateView and cleared in onDestroyView, so everything that reads it must run between
 * those two calls.
 */
package com.melvofen.android.robot;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.preference.PreferenceManager;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.common.annotation.KeepName;
import com.melvofen.android.CaptureMode;
import com.melvofen.android.R;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.db.greendao.UserDbEntity;
import com.melvofen.android.utils.MarkerFrequencyUtils;
import com.melvofen.android.utils.RecordMode;

import app.data.ProjectRepository;
import app.databinding.RadioOptionsBinding;

import java.util.Objects;

import kotlin.Lazy;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Reflection;

import app.login.AccountHelper;

import app.device.monitor.BatterySaverDialogFragment;
import app.device.monitor.RobotViewModel;

import androidx.core.view.ViewKt;

@KeepName
public final class BatterySavingFragment extends DialogFragment {

  /**
   * Static holder in the shape of a Kotlin companion object, created through the marker
   * constructor, which only forwards to the private one.
   */
  public static final Companion Companion = new Companion(null);
  /**
   * Fully qualified class name, e.g. com.melvofen.android.robot.BatterySavingFragment; also
   * returned by Companion.getTAG().
   */
  public static final String TAG = BatterySavingFragment.class.getName();

  /**
   * Non-null only between onCreateView and onDestroyView; public so the static helper
   * clearModeSelection can reach it.
   */
  public RadioOptionsBinding binding;
  /**
   * kotlin.Lazy whose RobotViewModel is built on the first getValue() call, which is also when the
   * store and factory suppliers are first invoked, not in the constructor.
   */
  public final Lazy viewModel;

  /**
   * The cast holds because the lazy was created for RobotViewModel.class.
   */
  public final RobotViewModel getViewModel() {
    return (RobotViewModel) this.viewModel.getValue();
  }

  /**
   * Only sets up the lazy, so no view model exists yet when this constructor returns.
   */
  public BatterySavingFragment() {
    viewModel = FragmentViewModelLazyKt.createViewModelLazy(this,
        Reflection.getOrCreateKotlinClass(RobotViewModel.class),
        new ViewModelStoreSupplier(this),
        new ViewModelFactorySupplier(this));
  }

  // Large tablets show this screen as a dialog; elsewhere it sits on the back stack.
  public static final void closeSelf(BatterySavingFragment fragment) {
    if (fragment.getResources().getBoolean(R.bool.isLargeTablet)) {
      fragment.dismiss();
    } else {
      FragmentActivity activity = fragment.requireActivity();
      // popBackStack only enqueues the pop, so the screen is removed after this method returns,
      // not during it.
      activity.getSupportFragmentManager().popBackStack();
    }
  }

  /**
   * Unchecks all four buttons; every selection listener calls this before checking its own button,
   * so that at most one of them is checked at a time.
   */
  public static final void clearModeSelection(BatterySavingFragment fragment) {
    RadioOptionsBinding radioOptionsBinding = fragment.binding;
    RadioButton radioButton = radioOptionsBinding.radio3;
    radioButton.setChecked(false);
    RadioOptionsBinding radioOptionsBinding2 = fragment.binding;
    RadioButton radioButton2 = radioOptionsBinding2.radio4;
    radioButton2.setChecked(false);
    RadioOptionsBinding radioOptionsBinding3 = fragment.binding;
    RadioButton radioButton3 = radioOptionsBinding3.radio2;
    radioButton3.setChecked(false);
    RadioOptionsBinding radioOptionsBinding4 = fragment.binding;
    RadioButton radioButton4 = radioOptionsBinding4.radio1;
    radioButton4.setChecked(false);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflated without a parent and not attached; the root is later cast to FrameLayout, so the
    // layout's root element must be one.
    View rootView = inflater.inflate(R.layout.fragment_battery_saving, null, false);
    // Tracks the id currently being looked up, so the exception after the labelled block can name
    // the view that was not found.
    int missingId;
    // Every child view is required; the first one not found is reported below.
    bindViews: {
      missingId = R.id.disable_all_modes_cl;
      ConstraintLayout disableAllModesCl =
          (ConstraintLayout) ViewBindings.findChildViewById(rootView, missingId);
      if (disableAllModesCl == null) {
        break bindViews;
      }
      missingId = R.id.disable_all_modes_click_view;
      View disableAllModesClickView = ViewBindings.findChildViewById(rootView, missingId);
      if (disableAllModesClickView == null) {
        break bindViews;
      }
      missingId = R.id.disable_all_modes_rb;
      RadioButton disableAllModesRb =
          (RadioButton) ViewBindings.findChildViewById(rootView, missingId);
      if (disableAllModesRb == null) {
        break bindViews;
      }
      missingId = R.id.disable_all_modes_text;
      TextView disableAllModesText =
          (TextView) ViewBindings.findChildViewById(rootView, missingId);
      if (disableAllModesText == null) {
        break bindViews;
      }
      missingId = R.id.enable_all_modes_cl;
      ConstraintLayout enableAllModesCl =
          (ConstraintLayout) ViewBindings.findChildViewById(rootView, missingId);
      if (enableAllModesCl == null) {
        break bindViews;
      }
      missingId = R.id.enable_all_modes_click_view;
      View enableAllModesClickView = ViewBindings.findChildViewById(rootView, missingId);
      if (enableAllModesClickView == null) {
        break bindViews;
      }
      missingId = R.id.enable_all_modes_rb;
      RadioButton enableAllModesRb =
          (RadioButton) ViewBindings.findChildViewById(rootView, missingId);
      if (enableAllModesRb == null) {
        break bindViews;
      }
      missingId = R.id.enable_all_modes_text;
      TextView enableAllModesText =
          (TextView) ViewBindings.findChildViewById(rootView, missingId);
      if (enableAllModesText == null) {
        break bindViews;
      }
      missingId = R.id.enable_livestream_mode_cl;
      ConstraintLayout enableLivestreamModeCl =
          (ConstraintLayout) ViewBindings.findChildViewById(rootView, missingId);
      if (enableLivestreamModeCl == null) {
        break bindViews;
      }
      missingId = R.id.enable_livestream_mode_click_view;
      View enableLivestreamModeClickView = ViewBindings.findChildViewById(rootView, missingId);
      if (enableLivestreamModeClickView == null) {
        break bindViews;
      }
      missingId = R.id.enable_livestream_mode_rb;
      RadioButton enableLivestreamModeRb =
          (RadioButton) ViewBindings.findChildViewById(rootView, missingId);
      if (enableLivestreamModeRb == null) {
        break bindViews;
      }
      missingId = R.id.enable_livestream_mode_summary_text;
      TextView enableLivestreamModeSummaryText =
          (TextView) ViewBindings.findChildViewById(rootView, missingId);
      if (enableLivestreamModeSummaryText == null) {
        break bindViews;
      }
      missingId = R.id.enable_livestream_mode_text;
      TextView enableLivestreamModeText =
          (TextView) ViewBindings.findChildViewById(rootView, missingId);
      if (enableLivestreamModeText == null) {
        break bindViews;
      }
      missingId = R.id.enable_recording_click_view;
      View enableRecordingClickView = ViewBindings.findChildViewById(rootView, missingId);
      if (enableRecordingClickView == null) {
        break bindViews;
      }
      missingId = R.id.enable_recording_mode_cl;
      ConstraintLayout enableRecordingModeCl =
          (ConstraintLayout) ViewBindings.findChildViewById(rootView, missingId);
      if (enableRecordingModeCl == null) {
        break bindViews;
      }
      missingId = R.id.enable_recording_mode_rb;
      RadioButton enableRecordingModeRb =
          (RadioButton) ViewBindings.findChildViewById(rootView, missingId);
      if (enableRecordingModeRb == null) {
        break bindViews;
      }
      missingId = R.id.enable_recording_mode_summary_text;
      TextView enableRecordingModeSummaryText =
          (TextView) ViewBindings.findChildViewById(rootView, missingId);
      if (enableRecordingModeSummaryText == null) {
        break bindViews;
      }
      missingId = R.id.enable_recording_mode_text;
      TextView enableRecordingModeText =
          (TextView) ViewBindings.findChildViewById(rootView, missingId);
      if (enableRecordingModeText == null) {
        break bindViews;
      }
      missingId = R.id.img_back;
      ImageView imgBack = (ImageView) ViewBindings.findChildViewById(rootView, missingId);
      if (imgBack == null) {
        break bindViews;
      }
      missingId = R.id.text_save;
      TextView textSave = (TextView) ViewBindings.findChildViewById(rootView, missingId);
      if (textSave == null) {
        break bindViews;
      }
      missingId = R.id.text_title;
      TextView textTitle = (TextView) ViewBindings.findChildViewById(rootView, missingId);
      if (textTitle == null) {
        break bindViews;
      }
      // Reached only when all twenty-one lookups succeeded; the root cast throws
      // ClassCastException if the layout root is not a FrameLayout.
      binding = new RadioOptionsBinding((FrameLayout) rootView, disableAllModesCl,
          disableAllModesClickView, disableAllModesRb, disableAllModesText, enableAllModesCl,
          enableAllModesClickView, enableAllModesRb, enableAllModesText, enableLivestreamModeCl,
          enableLivestreamModeClickView, enableLivestreamModeRb, enableLivestreamModeSummaryText,
          enableLivestreamModeText, enableRecordingClickView, enableRecordingModeCl,
          enableRecordingModeRb, enableRecordingModeSummaryText, enableRecordingModeText,
          imgBack, textSave, textTitle);
      // The back arrow closes the screen without saving anything.
      imgBack.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          BatterySavingFragment.closeSelf(BatterySavingFragment.this);
        }
      });
      RadioOptionsBinding radioOptionsBinding = binding;
      // Each of these four listeners clears all four buttons and then checks one: divider3 checks
      // radio3, divider4 checks radio4, divider2 checks radio2 and option1Container checks radio1.
      radioOptionsBinding.divider3.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          BatterySavingFragment.clearModeSelection(BatterySavingFragment.this);
          RadioOptionsBinding radioOptionsBinding = BatterySavingFragment.this.binding;
          RadioButton radioButton = radioOptionsBinding.radio3;
          radioButton.setChecked(true);
        }
      });
      RadioOptionsBinding radioOptionsBinding2 = binding;
      radioOptionsBinding2.divider4.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          BatterySavingFragment.clearModeSelection(BatterySavingFragment.this);
          RadioOptionsBinding radioOptionsBinding = BatterySavingFragment.this.binding;
          RadioButton radioButton = radioOptionsBinding.radio4;
          radioButton.setChecked(true);
        }
      });
      RadioOptionsBinding radioOptionsBinding3 = binding;
      radioOptionsBinding3.divider2.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          BatterySavingFragment.clearModeSelection(BatterySavingFragment.this);
          RadioOptionsBinding radioOptionsBinding = BatterySavingFragment.this.binding;
          RadioButton radioButton = radioOptionsBinding.radio2;
          radioButton.setChecked(true);
        }
      });
      RadioOptionsBinding radioOptionsBinding4 = binding;
      radioOptionsBinding4.option1Container.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          BatterySavingFragment.clearModeSelection(BatterySavingFragment.this);
          RadioOptionsBinding radioOptionsBinding = BatterySavingFragment.this.binding;
          RadioButton radioButton = radioOptionsBinding.radio1;
          radioButton.setChecked(true);
        }
      });
      RadioOptionsBinding radioOptionsBinding5 = binding;
      // Save handler; it reads every button state from binding before closeSelf, which ends the
      // view whose onDestroyView nulls binding.
      radioOptionsBinding5.title.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          RecordMode markerFrequency;
          BatterySavingFragment fragment = BatterySavingFragment.this;
          RadioOptionsBinding radioOptionsBinding = fragment.binding;
          RadioButton radioButton = radioOptionsBinding.radio3;
          // The first checked button in the order radio3, radio4, radio2 decides the mode. For
          // example, only radio2 checked gives ALL, and no button checked (radio1 or nothing)
          // gives OFF.
          if (radioButton.isChecked()) {
            markerFrequency = RecordMode.LIVESTREAM;
          } else {
            RadioOptionsBinding radioOptionsBinding2 = fragment.binding;
            RadioButton radioButton2 = radioOptionsBinding2.radio4;
            if (radioButton2.isChecked()) {
              markerFrequency = RecordMode.RECORDING;
            } else {
              RadioOptionsBinding radioOptionsBinding3 = fragment.binding;
              RadioButton radioButton3 = radioOptionsBinding3.radio2;
              if (radioButton3.isChecked()) {
                markerFrequency = RecordMode.ALL;
              } else {
                markerFrequency = RecordMode.OFF;
              }
            }
          }
          RobotViewModel robotViewModel = fragment.getViewModel();
          // Throws NullPointerException if the lazy yields null, before anything is stored.
          Objects.requireNonNull(robotViewModel);
          AccountHelper companion = AccountHelper.INSTANCE;
          AccountHelper accountHelper = AccountHelper.INSTANCE;
          // The mode is written to the in-memory session user and then the session user is
          // persisted; each step is skipped when the session has no user, but the frequency is
          // still applied below.
          UserDbEntity currentUser = accountHelper.getSession().user;
          if (currentUser != null) {
            currentUser.setMarkerFrequencyMode(markerFrequency.value);
          }
          UserDbEntity userToSave = accountHelper.getSession().user;
          if (userToSave != null) {
            ProjectRepository.INSTANCE.updateUser(userToSave);
          }

          MelvofenCapture instance = MelvofenCapture.getInstance();
          Context context = instance.getApplicationContext();
          CaptureMode captureMode;
          SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
          // A missing preference falls back to CLASSROOM, and valueOf throws
          // IllegalArgumentException if the stored string is not the exact name of a CaptureMode
          // constant.
          String string = preferences.getString("KEY_AUDIO_CONFIGURATION", "CLASSROOM");
          captureMode = CaptureMode.valueOf(string != null ? string : "CLASSROOM");
          // Applies the same markerFrequency.value that was stored on the user above.
          MarkerFrequencyUtils.applyIrFrequencyLevel(markerFrequency.value, captureMode);

          // Any enabled battery saver mode shows the warning dialog.
          showWarning: {
            // Skips the dialog only when radio3, radio4 and radio2 are all unchecked, i.e. when
            // the mode is OFF.
            RadioOptionsBinding radioOptionsBinding6 = fragment.binding;
            RadioButton radioButton4 = radioOptionsBinding6.radio3;
            if (!radioButton4.isChecked()) {
              RadioOptionsBinding radioOptionsBinding7 = fragment.binding;
              RadioButton radioButton5 = radioOptionsBinding7.radio4;
              if (!radioButton5.isChecked()) {
                RadioOptionsBinding radioOptionsBinding8 = fragment.binding;
                RadioButton radioButton6 = radioOptionsBinding8.radio2;
                if (!radioButton6.isChecked()) {
                  break showWarning;
                }
              }
            }
            FragmentActivity requireActivity = fragment.requireActivity();
            FragmentManager supportFragmentManager =
                requireActivity.getSupportFragmentManager();
            // Looks the dialog up by tag so that one already in the manager is reused instead of
            // stacking a second one; a fragment under that tag of another type is treated as
            // absent.
            Fragment existingFragment =
                supportFragmentManager.findFragmentByTag("BatterySaverWarningDialogFragment");
            BatterySaverDialogFragment batterySaverDialogFragment =
                (BatterySaverDialogFragment) (existingFragment instanceof BatterySaverDialogFragment
                    ? existingFragment : null);
            if (batterySaverDialogFragment == null) {
              batterySaverDialogFragment = new BatterySaverDialogFragment();
            }
            // isAdded stops a reused instance from being shown a second time.
            if (!batterySaverDialogFragment.isAdded()) {
              batterySaverDialogFragment.show(supportFragmentManager, "BatterySaverWarningDialogFragment");
            }
          }
          // Only the large tablet branch sets isBusy to true before closing.
          if (fragment.getResources().getBoolean(R.bool.isLargeTablet)) {
            fragment.getViewModel().isBusy.setValue(Boolean.TRUE);
          }
          BatterySavingFragment.closeSelf(fragment);
        }
      });
      RadioOptionsBinding radioOptionsBinding6 = binding;
      FrameLayout frameLayout = radioOptionsBinding6.root;
      return frameLayout;
    }
    // getResourceName throws Resources.NotFoundException if the id has no name; otherwise the
    // message carries the full name in the form package:id/name.
    String resourceName = rootView.getResources().getResourceName(missingId);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Drops the view references once the view is destroyed; any access to binding after this
    // throws NullPointerException.
    binding = null;
  }

  @Override
  public void onResume() {
    int width;
    super.onResume();
    // 640 and 540 are sizes in dp, turned into pixels by multiplying by the display density and
    // truncating; at density 2.75 the window becomes 1485 by 1760 px.
    int height = 640;
    if (getResources().getBoolean(R.bool.isLargeTablet)) {
      Context requireContext = requireContext();
      Resources resources = requireContext.getResources();
      width = (int) (resources.getDisplayMetrics().density * ((float) 540));
      Context requireContext2 = requireContext();
      Resources resources2 = requireContext2.getResources();
      height = (int) (resources2.getDisplayMetrics().density * ((float) height));
      Dialog dialog = getDialog();
      // getDialog() or its window can be null, e.g. when the fragment is not shown as a dialog, so
      // both window calls are guarded.
      if (!(dialog == null || dialog.getWindow() == null)) {
        Dialog dialog2 = getDialog();
        Window window = dialog2.getWindow();
        window.setLayout(width, height);
      }
      Dialog dialog3 = getDialog();
      if (!(dialog3 == null || dialog3.getWindow() == null)) {
        Dialog dialog4 = getDialog();
        Window window2 = dialog4.getWindow();
        window2.setBackgroundDrawableResource(R.drawable.bg_light_top_popup);
      }
    } else {
      // Outside the large tablet layout the activity's bottom navigation is hidden, while the
      // toolbar below is hidden on both layouts.
      View findViewById = requireActivity().findViewById(R.id.bottom_navigation);
      if (findViewById != null) {
        ViewKt.setVisible(findViewById, false);
      }
    }
    View findViewById2 = requireActivity().findViewById(R.id.toolbar_actionbar);
    if (findViewById2 != null) {
      ViewKt.setVisible(findViewById2, false);
    }
    // Re-derives the checked button from the view model on every resume, so clicks that were not
    // saved are discarded when the fragment pauses and resumes.
    int markerFrequency = getViewModel().getMarkerFrequency();
    clearModeSelection(this);
    // A value of 1 checks radio2, 2 checks radio4 and 3 checks radio3; any other value, including
    // 0 or a negative one, checks radio1.
    if (markerFrequency == 1) {
      RadioOptionsBinding radioOptionsBinding = binding;
      RadioButton radioButton = radioOptionsBinding.radio2;
      radioButton.setChecked(true);
    } else if (markerFrequency == 2) {
      RadioOptionsBinding radioOptionsBinding2 = binding;
      RadioButton radioButton2 = radioOptionsBinding2.radio4;
      radioButton2.setChecked(true);
    } else if (markerFrequency != 3) {
      RadioOptionsBinding radioOptionsBinding3 = binding;
      RadioButton radioButton3 = radioOptionsBinding3.radio1;
      radioButton3.setChecked(true);
    } else {
      RadioOptionsBinding radioOptionsBinding4 = binding;
      RadioButton radioButton4 = radioOptionsBinding4.radio3;
      radioButton4.setChecked(true);
    }

  }

  @Keep
  public static final class Companion {

    private Companion() {
    }

    public final String getTAG() {
      return BatterySavingFragment.TAG;
    }

    /**
     * Returns a fresh fragment with no arguments bundle; its state comes from the view model, the
     * session user and preferences.
     */
    public final BatterySavingFragment newInstance() {
      return new BatterySavingFragment();
    }

    /**
     * Exists so the static field initializer can call it with null; the marker argument is
     * ignored.
     */
    public Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }
  }

}
