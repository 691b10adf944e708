/*
 * Builds an advanced-settings screen whose rows either flip a switch and save the choice, or open
 * another settings screen or dialog. onCreateView inflates the layout, resolves each required
 * child view into a binding, reads the default SharedPreferences and attaches every row's click
 * handler. onResume then loads the saved values into the switches and asks the DeviceViewModel to
 * reconnect. Device status from that view model, observed from onActivityCreated, decides which
 * rows are shown or enabled and refreshes the audio configuration summary. The binding and
 * sharedPreferences fields are set in onCreateView, and the binding is cleared in onDestroyView,
 * so every method that uses them must run between those two calls.
 */
package com.melvofen.android.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;

import kotlin.collections.ArraysKt;
import databinding.FragmentAdvancedSettingsBinding;
import app.devicesettings.ConnectorTypeSetter;
import app.devicesettings.DeviceViewModel;
import app.devicestate.BaseInfo;
import app.dialog2.SingleChoiceDialogFragment;
import kotlin.Lazy;
import app.login.AccountHelper;
import androidx.preference.PreferenceManager;
import kotlin.jvm.internal.Reflection;
import app.ui.base2.BaseToolbarFragment;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.common.annotation.KeepName;
import com.melvofen.android.R;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.dect.DectSettingFragment;
import com.melvofen.android.swivlconnect.device.DeviceKind;
import com.melvofen.android.swivlconnect.device.MelvofenGeneration;
import com.melvofen.android.upload.UploadManager;
import com.melvofen.android.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

@KeepName
public final class AdvancedSettingsFragment extends BaseToolbarFragment {
   /**
    * Fully qualified class name, e.g. "com.melvofen.android.settings.AdvancedSettingsFragment";
    * Companion.getTAG returns this same value.
    */
   public static final String TAG = AdvancedSettingsFragment.class.getName();
   /**
    * Single Companion instance that gives static-style access to the tag and the factory method.
    */
   public static final AdvancedSettingsFragment.Companion Companion = new AdvancedSettingsFragment.Companion();
   /**
    * Holds the views found in onCreateView. It is null before that call and again after
    * onDestroyView, so any access outside that window throws a NullPointerException.
    */
   public FragmentAdvancedSettingsBinding binding;
   /**
    * Lazily yields the DeviceViewModel. Because the store comes from the activity, this fragment
    * shares the view model instance with anything else using that activity's store. It is resolved
    * on the first getViewModel call, which must happen while the fragment is attached.
    */
   public final Lazy viewModel$delegate;
   /**
    * Default SharedPreferences for the context. It is assigned in onCreateView and read by
    * onResume and by the charge and cellular row handlers.
    */
   public SharedPreferences sharedPreferences;

   public AdvancedSettingsFragment() {
      super();
      // The two providers supply the activity's ViewModelStore and default factory. No view model
      // is created here; creation waits until the lazy value is first read.
      this.viewModel$delegate = FragmentViewModelLazyKt.createViewModelLazy((Fragment)this, Reflection.getOrCreateKotlinClass(DeviceViewModel.class), new ViewModelStoreProvider((Fragment)this), new DefaultViewModelFactoryProvider((Fragment)this));
   }

   @Override public void onDestroyView() {
      super.onDestroyView();
      // Drops the view references once the view is gone, so the destroyed hierarchy is not
      // retained.
      this.binding = null;
   }

   /**
    * Empty override of the base toolbar fragment hook; the binding is released in onDestroyView
    * instead.
    */
   @Override public void onViewDestroyed() {
   }

   /**
    * Reloads every switch from its stored source each time the screen comes back, so changes made
    * elsewhere while paused are shown.
    */
   @Override public void onResume() {
      super.onResume();
      this.setToolbarTitle(R.string.advanced);
      this.setHomeButtonsEnabled(true);
      SwitchCompat backButtonSwitch = this.binding.backButtonSwitch;
      FragmentActivity activity = this.requireActivity();
      backButtonSwitch.setChecked(AppPreferences.isBackButtonEnabled((Context)activity));
      // Called on every resume, not only the first time the screen opens.
      this.getViewModel().reconnect();
      this.updateAudioConfigurationSummary();
      AccountHelper accountHelper = AccountHelper.INSTANCE;
      boolean pritetoAvailable;
      // getSession is called only after isLoggedIn succeeds, because && short-circuits. A
      // logged-out user or a non-pro plan leaves priteto unavailable.
      if (accountHelper.isLoggedIn() && accountHelper.getSession().isProPlan()) {
         pritetoAvailable = true;
      } else {
         pritetoAvailable = false;
      }

      SwitchCompat pritetoSwitch = this.binding.pritetoBookmarkerSwitch;
      // When priteto is unavailable, the switch is disabled and also forced off, so it never
      // shows a stale checked state.
      pritetoSwitch.setEnabled(pritetoAvailable);
      pritetoSwitch = this.binding.pritetoBookmarkerSwitch;
      boolean pritetoChecked;
      if (pritetoAvailable) {
         // The session is read again only when priteto is available, which already implies a
         // logged-in user.
         pritetoChecked = accountHelper.getSession().isPritetoBookmarkingEnabled();
      } else {
         pritetoChecked = false;
      }

      pritetoSwitch.setChecked(pritetoChecked);
      SwitchCompat chargeSwitch = this.binding.chargeDeviceStreamingSwitch;
      // The charge row handler writes this same aoa_pref_key. A key that was never written reads
      // as false, so the switch starts off.
      chargeSwitch.setChecked(this.sharedPreferences.getBoolean(this.getString(R.string.aoa_pref_key), false));
      // Reads the key that the cellular row handler writes, with false as the default when unset.
      boolean uploadOverCellular = this.sharedPreferences.getBoolean(this.getString(R.string.upload_over_cellular_pref_key), false);
      SwitchCompat uploadSwitch = this.binding.uploadOverCellularSwitch;
      uploadSwitch.setChecked(uploadOverCellular);
   }

   /**
    * The first call creates or fetches the view model; later calls return the same instance.
    */
   public final DeviceViewModel getViewModel() {
      return (DeviceViewModel)this.viewModel$delegate.getValue();
   }

   /**
    * Returns the inflated root only if all required views exist. Otherwise it throws before any
    * listener is attached or the preferences field is set.
    */
   @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflated without a parent and not attached; the fragment manager attaches the returned
      // root itself. The root is later cast to FrameLayout, so the layout's top element must be a
      // FrameLayout.
      View view = inflater.inflate(R.layout.fragment_advanced_settings, null, false);
      // Always set to the id about to be looked up, so after a break it names the view that was
      // missing.
      int missingId;
      // Each required child view is looked up in turn; the first missing one is reported after this block.
      lookup: {
         missingId = R.id.audio_configuration_arrow;
         ImageView audioConfigurationArrow = (ImageView) ViewBindings.findChildViewById(view, R.id.audio_configuration_arrow);
         if (audioConfigurationArrow == null) break lookup;
         missingId = R.id.audio_configuration_cl;
         ConstraintLayout audioConfigurationCl = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.audio_configuration_cl);
         if (audioConfigurationCl == null) break lookup;
         missingId = R.id.audio_configuration_name_summary_text;
         TextView audioConfigurationNameSummaryText = (TextView) ViewBindings.findChildViewById(view, R.id.audio_configuration_name_summary_text);
         if (audioConfigurationNameSummaryText == null) break lookup;
         missingId = R.id.audio_configuration_name_text;
         TextView audioConfigurationNameText = (TextView) ViewBindings.findChildViewById(view, R.id.audio_configuration_name_text);
         if (audioConfigurationNameText == null) break lookup;
         missingId = R.id.audio_port_cl;
         ConstraintLayout audioPortCl = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.audio_port_cl);
         if (audioPortCl == null) break lookup;
         missingId = R.id.audio_port_text;
         TextView audioPortText = (TextView) ViewBindings.findChildViewById(view, R.id.audio_port_text);
         if (audioPortText == null) break lookup;
         missingId = R.id.back_button_cl;
         ConstraintLayout backButtonCl = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.back_button_cl);
         if (backButtonCl == null) break lookup;
         missingId = R.id.back_button_switch;
         SwitchCompat backButtonSwitch = (SwitchCompat) ViewBindings.findChildViewById(view, R.id.back_button_switch);
         if (backButtonSwitch == null) break lookup;
         missingId = R.id.back_button_text;
         TextView backButtonText = (TextView) ViewBindings.findChildViewById(view, R.id.back_button_text);
         if (backButtonText == null) break lookup;
         missingId = R.id.change_melvofen_bluetooth_name_cl;
         ConstraintLayout changeMelvofenBluetoothNameCl = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.change_melvofen_bluetooth_name_cl);
         if (changeMelvofenBluetoothNameCl == null) break lookup;
         missingId = R.id.change_melvofen_bluetooth_name_summary_text;
         TextView changeMelvofenBluetoothNameSummaryText = (TextView) ViewBindings.findChildViewById(view, R.id.change_melvofen_bluetooth_name_summary_text);
         if (changeMelvofenBluetoothNameSummaryText == null) break lookup;
         missingId = R.id.change_melvofen_bluetooth_name_text;
         TextView changeMelvofenBluetoothNameText = (TextView) ViewBindings.findChildViewById(view, R.id.change_melvofen_bluetooth_name_text);
         if (changeMelvofenBluetoothNameText == null) break lookup;
         missingId = R.id.charge_device_stream_summary_text;
         TextView chargeDeviceStreamSummaryText = (TextView) ViewBindings.findChildViewById(view, R.id.charge_device_stream_summary_text);
         if (chargeDeviceStreamSummaryText == null) break lookup;
         missingId = R.id.charge_device_streaming_cl;
         ConstraintLayout chargeDeviceStreamingCl = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.charge_device_streaming_cl);
         if (chargeDeviceStreamingCl == null) break lookup;
         missingId = R.id.charge_device_streaming_switch;
         SwitchCompat chargeDeviceStreamingSwitch = (SwitchCompat) ViewBindings.findChildViewById(view, R.id.charge_device_streaming_switch);
         if (chargeDeviceStreamingSwitch == null) break lookup;
         missingId = R.id.charge_device_streaming_text;
         TextView chargeDeviceStreamingText = (TextView) ViewBindings.findChildViewById(view, R.id.charge_device_streaming_text);
         if (chargeDeviceStreamingText == null) break lookup;
         missingId = R.id.priteto_bookmarker_cl;
         ConstraintLayout pritetoBookmarkerCl = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.priteto_bookmarker_cl);
         if (pritetoBookmarkerCl == null) break lookup;
         missingId = R.id.priteto_bookmarker_summary_text;
         TextView pritetoBookmarkerSummaryText = (TextView) ViewBindings.findChildViewById(view, R.id.priteto_bookmarker_summary_text);
         if (pritetoBookmarkerSummaryText == null) break lookup;
         missingId = R.id.priteto_bookmarker_switch;
         SwitchCompat pritetoBookmarkerSwitch = (SwitchCompat) ViewBindings.findChildViewById(view, R.id.priteto_bookmarker_switch);
         if (pritetoBookmarkerSwitch == null) break lookup;
         missingId = R.id.priteto_bookmarker_text;
         TextView pritetoBookmarkerText = (TextView) ViewBindings.findChildViewById(view, R.id.priteto_bookmarker_text);
         if (pritetoBookmarkerText == null) break lookup;
         missingId = R.id.region_melvofen_arrow;
         ImageView regionMelvofenArrow = (ImageView) ViewBindings.findChildViewById(view, R.id.region_melvofen_arrow);
         if (regionMelvofenArrow == null) break lookup;
         missingId = R.id.region_melvofen_cl;
         ConstraintLayout regionMelvofenCl = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.region_melvofen_cl);
         if (regionMelvofenCl == null) break lookup;
         missingId = R.id.region_melvofen_text;
         TextView regionMelvofenText = (TextView) ViewBindings.findChildViewById(view, R.id.region_melvofen_text);
         if (regionMelvofenText == null) break lookup;
         missingId = R.id.upload_over_cellular_cl;
         ConstraintLayout uploadOverCellularCl = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.upload_over_cellular_cl);
         if (uploadOverCellularCl == null) break lookup;
         missingId = R.id.upload_over_cellular_switch;
         SwitchCompat uploadOverCellularSwitch = (SwitchCompat) ViewBindings.findChildViewById(view, R.id.upload_over_cellular_switch);
         if (uploadOverCellularSwitch == null) break lookup;
         missingId = R.id.upload_over_cellular_text;
         TextView uploadOverCellularText = (TextView) ViewBindings.findChildViewById(view, R.id.upload_over_cellular_text);
         if (uploadOverCellularText == null) break lookup;

         // Built only after every lookup succeeded. The arguments must stay in the binding
         // constructor's order: many share a type, so a swap would still compile.
         this.binding = new FragmentAdvancedSettingsBinding((FrameLayout) view, audioConfigurationArrow, audioConfigurationCl,
               audioConfigurationNameSummaryText, audioConfigurationNameText, audioPortCl, audioPortText, backButtonCl,
               backButtonSwitch, backButtonText, changeMelvofenBluetoothNameCl, changeMelvofenBluetoothNameSummaryText,
               changeMelvofenBluetoothNameText, chargeDeviceStreamSummaryText, chargeDeviceStreamingCl,
               chargeDeviceStreamingSwitch, chargeDeviceStreamingText, pritetoBookmarkerCl,
               pritetoBookmarkerSummaryText, pritetoBookmarkerSwitch, pritetoBookmarkerText,
               regionMelvofenArrow, regionMelvofenCl, regionMelvofenText, uploadOverCellularCl, uploadOverCellularSwitch,
               uploadOverCellularText);
         // getContext is non-null here because onCreateView runs while the fragment is attached.
         SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());
         this.sharedPreferences = preferences;
         this.binding.backButtonCl.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
               // Tapping anywhere on the row inverts the switch's shown state, then saves that new
               // value. apply writes asynchronously and does not report write failures.
               boolean enabled = !AdvancedSettingsFragment.this.binding.backButtonSwitch.isChecked();
               AdvancedSettingsFragment.this.binding.backButtonSwitch.setChecked(enabled);
               Context context = AdvancedSettingsFragment.this.requireContext();
               SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
               SharedPreferences.Editor editor = preferences.edit();
               // onResume reads this setting back through AppPreferences.isBackButtonEnabled. The
               // key string here and the one that helper reads must match, or the switch will not
               // reflect the saved value.
               editor.putBoolean("KEY_BACK_BUTTON_ENABLED", enabled).apply();
            }
         });
         this.binding.pritetoBookmarkerCl.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
               // Same flip-then-save pattern as the back button row.
               boolean enabled = !AdvancedSettingsFragment.this.binding.pritetoBookmarkerSwitch.isChecked();
               AdvancedSettingsFragment.this.binding.pritetoBookmarkerSwitch.setChecked(enabled);
               // Priteto state is stored through AccountHelper, not in shared preferences.
               AccountHelper.INSTANCE.setPritetoBookmarking(enabled);
            }
         });
         this.binding.regionMelvofenCl.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
               AdvancedSettingsFragment fragment = AdvancedSettingsFragment.this;
               // If region settings are not enabled, the tap does nothing; the observer greys out
               // the text and hides the arrow in that state.
               if (fragment.isRegionEnabled()) {
                  // Large tablets show the setting as a dialog, other devices replace the main container.
                  if (fragment.getResources().getBoolean(R.bool.isLargeTablet)) {
                     FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                     String tag = DectSettingFragment.TAG;
                     // Reuses a dialog already registered under the same tag in the child manager.
                     // It is shown only if not already added, so repeated taps open at most one
                     // dialog.
                     DialogFragment existing = (DialogFragment) childFragmentManager.findFragmentByTag(tag);
                     DectSettingFragment dectFragment = (DectSettingFragment) (existing == null ? new DectSettingFragment() : existing);
                     if (!dectFragment.isAdded()) {
                        dectFragment.show(fragment.getChildFragmentManager(), tag);
                     }
                  } else {
                     FragmentActivity activity = fragment.requireActivity();
                     FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                     String tag = DectSettingFragment.TAG;
                     DialogFragment existing = (DialogFragment) supportFragmentManager.findFragmentByTag(tag);
                     DectSettingFragment dectFragment = (DectSettingFragment) (existing == null ? new DectSettingFragment() : existing);
                     // On other screens the fragment replaces the activity's container and is
                     // pushed onto the back stack, so Back returns here. A fragment already
                     // registered under the tag is reused instead of being created.
                     FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                     transaction.replace(R.id.container, dectFragment, tag);
                     transaction.addToBackStack(null);
                     transaction.commit();
                  }
               }
            }
         });
         this.binding.changeMelvofenBluetoothNameCl.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
               Fragment fragment = AdvancedSettingsFragment.this;
               FragmentActivity activity = fragment.requireActivity();
               FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
               String tag = BluetoothNameSettingsFragment.TAG;
               // Reuses a fragment already registered under the name screen's tag, or creates one.
               // It then replaces the container on the back stack, like the region row.
               Fragment existing = supportFragmentManager.findFragmentByTag(tag);
               Fragment nameFragment = existing == null ? new BluetoothNameSettingsFragment() : existing;
               FragmentTransaction transaction = supportFragmentManager.beginTransaction();
               transaction.replace(R.id.container, nameFragment, tag);
               transaction.addToBackStack(null);
               transaction.commit();
            }
         });
         this.binding.audioPortCl.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
               // Shows a single-choice dialog of audio ports, with the device's current connector
               // preselected.
               AdvancedSettingsFragment fragment = AdvancedSettingsFragment.this;
               new ArrayList<>();
               String title = fragment.requireContext().getString(R.string.audio_port_pref_title);
               String[] entries = fragment.getResources().getStringArray(R.array.settings_audio_port_entries);
               List entryList = ArraysKt.asList(entries);
               // Copied into an ArrayList because putStringArrayList needs an ArrayList, not the
               // fixed-size list that asList returns.
               ArrayList items = new ArrayList<>(entryList);
               // Device kinds 0, 5 and 6 map to the entries in the order of the audio port list.
               BaseInfo info = fragment.getViewModel().deviceStatus.getValue();
               DeviceKind kind;
               int selectedIndex;
               // Each branch re-reads deviceStatus. For example, a connector code of 5 yields
               // index 1, while a null status, a null connector or any other code yields -1.
               if (info != null && (kind = info.audioConnectorType) != null && kind.code == 0) {
                  selectedIndex = 0;
               } else {
                  BaseInfo secondInfo = fragment.getViewModel().deviceStatus.getValue();
                  DeviceKind secondKind;
                  if (secondInfo != null && (secondKind = secondInfo.audioConnectorType) != null && secondKind.code == 5) {
                     selectedIndex = 1;
                  } else {
                     BaseInfo thirdInfo = fragment.getViewModel().deviceStatus.getValue();
                     DeviceKind thirdKind;
                     if (thirdInfo != null && (thirdKind = thirdInfo.audioConnectorType) != null && thirdKind.code == 6) {
                        selectedIndex = 2;
                     } else {
                        selectedIndex = -1;
                     }
                  }
               }

               // The selection handler receives this fragment and goes into the arguments through
               // putSerializable, so it must stay Serializable for the dialog to be saved and
               // restored.
               ConnectorTypeSetter onSelectAction = new ConnectorTypeSetter(fragment);
               SingleChoiceDialogFragment dialog = new SingleChoiceDialogFragment();
               Bundle arguments = new Bundle();
               arguments.putString(SingleChoiceDialogFragment.Companion.getEXTRA_TITLE(), title);
               arguments.putInt(SingleChoiceDialogFragment.Companion.getEXTRA_CHECKED_ITEM(), selectedIndex);
               arguments.putStringArrayList(SingleChoiceDialogFragment.Companion.getEXTRA_ITEMS(), items);
               arguments.putSerializable(SingleChoiceDialogFragment.Companion.getEXTRA_ON_SELECT_ACTION(), onSelectAction);
               dialog.setArguments(arguments);
               FragmentManager childFragmentManager = fragment.getChildFragmentManager();
               // The dialog goes into the child manager under the dialog class's name.
               dialog.show(childFragmentManager, SingleChoiceDialogFragment.Companion.getClassName());
               // Runs the show transaction at once rather than on a later main-loop pass.
               childFragmentManager.executePendingTransactions();
            }
         });
         this.binding.audioConfigurationCl.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
               AdvancedSettingsFragment fragment = AdvancedSettingsFragment.this;
               // Same gate and same dialog-or-replace choice as the region row, using the audio
               // configuration screen's tag.
               if (fragment.isRegionEnabled()) {
                  if (fragment.getResources().getBoolean(R.bool.isLargeTablet)) {
                     FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                     String tag = AudioConfigurationSettingsFragment.Companion.getTAG();
                     DialogFragment existing = (DialogFragment) childFragmentManager.findFragmentByTag(tag);
                     AudioConfigurationSettingsFragment configurationFragment = (AudioConfigurationSettingsFragment) (existing == null
                           ? new AudioConfigurationSettingsFragment()
                           : existing);
                     if (!configurationFragment.isAdded()) {
                        configurationFragment.show(fragment.getChildFragmentManager(), tag);
                     }
                  } else {
                     FragmentActivity activity = fragment.requireActivity();
                     FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                     String tag = AudioConfigurationSettingsFragment.Companion.getTAG();
                     DialogFragment existing = (DialogFragment) supportFragmentManager.findFragmentByTag(tag);
                     AudioConfigurationSettingsFragment configurationFragment = (AudioConfigurationSettingsFragment) (existing == null
                           ? new AudioConfigurationSettingsFragment()
                           : existing);
                     FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                     transaction.replace(R.id.container, configurationFragment, tag);
                     transaction.addToBackStack(null);
                     transaction.commit();
                  }
               }
            }
         });
         this.binding.chargeDeviceStreamingCl.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
               // Flips the switch and saves it under aoa_pref_key, the key onResume reads for this
               // switch.
               boolean enabled = !AdvancedSettingsFragment.this.binding.chargeDeviceStreamingSwitch.isChecked();
               AdvancedSettingsFragment.this.binding.chargeDeviceStreamingSwitch.setChecked(enabled);
               // apply updates the in-memory value at once, so a later read sees it, and writes to
               // disk asynchronously.
               AdvancedSettingsFragment.this.sharedPreferences.edit()
                     .putBoolean(AdvancedSettingsFragment.this.getString(R.string.aoa_pref_key), enabled).apply();
            }
         });
         // Devices without telephony hide the cellular upload row, though onResume still sets its
         // switch.
         ConstraintLayout cellularCl = this.binding.uploadOverCellularCl;
         Context context = this.requireContext();
         PackageManager packageManager = context.getPackageManager();
         // A device without the telephony feature gets GONE, so the row and its click handler are
         // unreachable.
         cellularCl.setVisibility(!packageManager.hasSystemFeature("android.hardware.telephony") ? View.GONE : View.VISIBLE);
         this.binding.uploadOverCellularCl.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
               boolean enabled = !AdvancedSettingsFragment.this.binding.uploadOverCellularSwitch.isChecked();
               AdvancedSettingsFragment.this.binding.uploadOverCellularSwitch.setChecked(enabled);
               AdvancedSettingsFragment fragment = AdvancedSettingsFragment.this;
               fragment.sharedPreferences.edit()
                     .putBoolean(fragment.requireContext().getString(R.string.upload_over_cellular_pref_key), enabled).apply();
               // Only turning the option on calls UploadManager.enqueueAll; turning it off just
               // saves the value.
               if (enabled) {
                  UploadManager.INSTANCE.enqueueAll();
               }
            }
         });
         // Same view that was inflated, now held by the binding as its root.
         FrameLayout root = this.binding.root;
         return root;
      }

      // Reached only through a break in the lookup block. The message names the resource, e.g.
      // "Missing required view with ID: com.melvofen.android:id/back_button_switch".
      String resourceName = view.getResources().getResourceName(missingId);
      // The binding and preferences stay unset, so the fragment cannot create its view from a
      // layout missing any of these ids.
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   /**
    * Registers the device status observer after onCreateView has run, so the binding is set when
    * callbacks arrive.
    */
   @Override public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // Tied to the view lifecycle owner, so callbacks stop when the view is destroyed, and a new
      // observer is added for each new view. LiveData delivers the latest value once the owner is
      // started.
      this.getViewModel().deviceStatus.observe(this.getViewLifecycleOwner(), new Observer<BaseInfo>() {
         @Override
         public void onChanged(BaseInfo deviceInfo) {
            AdvancedSettingsFragment fragment = AdvancedSettingsFragment.this;
            MelvofenGeneration generation = MelvofenGeneration.MELVOFEN_G2;
            TextView regionText = fragment.binding.regionMelvofenText;
            // isRegionEnabled reads deviceStatus again instead of using deviceInfo; during this
            // callback both hold the same value.
            regionText.setEnabled(fragment.isRegionEnabled());
            ImageView regionArrow = fragment.binding.regionMelvofenArrow;
            regionArrow.setVisibility(fragment.isRegionEnabled() ? View.VISIBLE : View.GONE);
            ConstraintLayout nameCl = fragment.binding.changeMelvofenBluetoothNameCl;
            // The Bluetooth name and audio port rows appear only for an active second-generation
            // device, since both compare against MELVOFEN_G2.
            nameCl.setVisibility(deviceInfo.isActive && deviceInfo.generation == generation ? View.VISIBLE : View.GONE);
            // The name summary is filled only while the row is visible, so a hidden row keeps its
            // previous text.
            if (nameCl.getVisibility() == View.VISIBLE) {
               TextView nameSummary = fragment.binding.changeMelvofenBluetoothNameSummaryText;
               nameSummary.setText(deviceInfo.name);
            }

            ConstraintLayout portCl = fragment.binding.audioPortCl;
            portCl.setVisibility(deviceInfo.isActive && deviceInfo.generation == generation ? View.VISIBLE : View.GONE);
            ConstraintLayout chargeCl = fragment.binding.chargeDeviceStreamingCl;
            // The charging row needs an active device with AOA support, whatever its generation.
            chargeCl.setVisibility(deviceInfo.isActive && deviceInfo.aoaProtocolSupported ? View.VISIBLE : View.GONE);
            TextView configurationNameText = fragment.binding.audioConfigurationNameText;
            configurationNameText.setEnabled(fragment.isRegionEnabled());
            ImageView configurationArrow = fragment.binding.audioConfigurationArrow;
            configurationArrow.setVisibility(fragment.isRegionEnabled() ? View.VISIBLE : View.GONE);
            // Also refreshes the summary's enabled state, so it matches the configuration row's
            // text and arrow set just above.
            fragment.updateAudioConfigurationSummary();
         }
      });
   }

   /**
    * A result code of -1 equals Activity.RESULT_OK. Only then is a dialog shown with the Bluetooth
    * name instructions, and its OK button just closes it. Other results, including cancel, show
    * nothing.
    */
   @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (resultCode == -1) {
         (new AlertDialog.Builder(this.requireActivity())).setTitle(R.string.bluetooth_name_instruction_title).setMessage(R.string.bluetooth_name_instruction).setPositiveButton(R.string.ok, null).create().show();
      }

   }

   /**
    * Gates the region and audio configuration rows on an active device plus G3 support from the
    * view model. For example, with no status yet the result is false and supportsG3 is never
    * called; an active device whose supportsG3 is false also gives false.
    */
   public final boolean isRegionEnabled() {
      BaseInfo info = this.getViewModel().deviceStatus.getValue();
      return (info != null ? info.isActive : false) && this.getViewModel().supportsG3();
   }

   /**
    * Called from onResume and on each device status change.
    */
   public final void updateAudioConfigurationSummary() {
      TextView summaryText = this.binding.audioConfigurationNameSummaryText;
      summaryText.setEnabled(this.isRegionEnabled());
      // Depends on the declaration order of the audio configuration enum: ordinals 0, 1 and 2 pick
      // the classroom, distance and edivate titles. Any other ordinal leaves the text unchanged,
      // so reordering or adding constants changes what is shown.
      int ordinal = MelvofenCapture.getInstance().getAudioConfigManager().audioConfiguration.ordinal();
      if (ordinal == 0) {
         summaryText = this.binding.audioConfigurationNameSummaryText;
         summaryText.setText(this.requireContext().getString(R.string.classroom_audio_pref_title));
      } else if (ordinal == 1) {
         summaryText = this.binding.audioConfigurationNameSummaryText;
         summaryText.setText(this.requireContext().getString(R.string.distance_audio_pref_title));
      } else if (ordinal == 2) {
         summaryText = this.binding.audioConfigurationNameSummaryText;
         summaryText.setText(this.requireContext().getString(R.string.edivate_audio_pref_title));
      }
   }

   @Keep
   public static final class Companion {
      private Companion() {
      }

      public final String getTAG() {
         return AdvancedSettingsFragment.TAG;
      }

      /**
       * Creates the fragment with no arguments; all state is read at run time from preferences,
       * the account and the view model.
       */
      public final AdvancedSettingsFragment newInstance() {
         return new AdvancedSettingsFragment();
      }
   }
}
