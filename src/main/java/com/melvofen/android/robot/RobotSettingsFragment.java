/*
 * Drives the robot settings screen: it inflates a data-bound layout, wires row click listeners and
 * a marker list, and mirrors a RobotViewModel obtained lazily through the two provider functions.
 * onCreateView must run before onActivityCreated, because the three LiveData observers registered
 * there write to binding and markersAdapter. deviceState updates the tracking, tilt and battery
 * rows, devices updates the audio route and marker list, and isBusy triggers the battery-saving
 * label refresh, which onResume also runs. A file picked and returned through onActivityResult is
 * copied into the app's fw_debug directory.
 */
package com.melvofen.android.robot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.base2.BaseToolbarFragment;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import com.melvofen.android.R;
import com.melvofen.android.swivlconnect.device.MelvofenGeneration;
import com.melvofen.android.utils.MediaFiles;
import com.melvofen.android.utils.PermissionUtils;

import androidx.core.content.ContextCompat;

import app.databinding.SetupBindingBase;

import app.devicestate.BaseInfo;
import app.devicestate.DeviceStateStore;

import kotlin.jvm.functions.Function1;

import java.io.File;
import java.util.List;

import kotlin.Lazy;
import kotlin.Unit;

import app.marker.MarkerSettingsFragment;

import app.device.monitor.BatterySavingClickListener;
import app.device.monitor.MarkerListAdapter;
import app.device.monitor.OpenWebsiteClickListener;
import app.device.monitor.RequestStoragePermissionClickListener;
import app.device.monitor.RobotViewModel;
import app.device.monitor.ShowDialogClickListener;
import app.device.monitor.ShowFragmentClickListener;
import app.device.monitor.ShowSecondFragmentClickListener;
import app.device.monitor.TiltSwitchListener;
import app.device.monitor.TrackingSwitchListener;

import androidx.preference.PreferenceManager;

public final class RobotSettingsFragment extends BaseToolbarFragment
{
  public static final int
    initialIndex = 0;

  /**
   * Created in onCreateView; the devices observer refills its markers list, so it has to exist
   * before onActivityCreated registers that observer.
   */
  public MarkerListAdapter markersAdapter;
  /**
   * Icon state last drawn for tracking, so the deviceState observer reloads the drawable only when
   * isTracking flips instead of on every update.
   */
  public boolean trackingEnabled = false;
  public boolean autoTiltEnabled = false;

  /**
   * Set in onCreateView and read by all three observers and by onResume, which all assume the view
   * has been inflated.
   */
  public SetupBindingBase binding;

  /**
   * Kotlin Lazy from androidx createViewModelLazy; the store and factory come from the two
   * provider functions, and nothing is resolved until getViewModel() first reads it.
   */
  public final Lazy viewModel = FragmentViewModelLazyKt.createViewModelLazy(this,
    Reflection.getOrCreateKotlinClass(RobotViewModel.class),
    new RobotSettingsFragment$ViewModelStoreProvider(this),
    new RobotSettingsFragment$ViewModelFactoryProvider(this));


  /**
   * Runs from onResume and whenever isBusy turns true, so the label follows the view model's
   * current markerFrequency.
   */
  public final void updateBatterySavingText()
  {
    int markerFrequency = getViewModel().getMarkerFrequency();

    String text;

    // 1 means on for all, 2 recording, 3 livestream; any other value, such as 0 or 4, falls
    // through to the off-for-all text.
    if ( markerFrequency == 1 )
      text = getString(R.string.on_for_all_text);
    else if ( markerFrequency == 2 )
      text = getString(R.string.recording_text);
    else if ( markerFrequency == 3 )
      text = getString(R.string.livestream_text);
    else
      text = getString(R.string.off_for_all_text);

    binding.statusBatterySaving.setText(text);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    // Bound to the view lifecycle owner, so updates stop when the view is destroyed and resume for
    // a new view.
    getViewModel().deviceState.observe(
      getViewLifecycleOwner(),
      new Observer<BaseInfo>() {

        @Override public void onChanged(BaseInfo it)
        {
          // Tracking
          binding.viewTrackingClick.setEnabled(it.isActive);

          // The switch mirrors isTracking on every update; the icon changes only when the value
          // differs from the last drawn one, so false then true swaps to the tracking icon once.
          binding.switchTracking.setChecked(it.isTracking);
          if ( trackingEnabled != it.isTracking )
          {
            int res = it.isTracking ? R.drawable.ic_robot_tracking : R.drawable.ic_robot_tracking_disable;
            binding.iconTracking.setImageDrawable(ContextCompat.getDrawable(requireContext(), res));
            trackingEnabled = it.isTracking;
          }

          // Tilt
          binding.viewTiltClick.setEnabled(it.isActive);

          // Same pattern as tracking: the switch always follows isAutoTilt, while the icon reloads
          // only when autoTiltEnabled disagrees.
          binding.switchTilt.setChecked(it.isAutoTilt);
          if ( autoTiltEnabled != it.isAutoTilt )
          {
            int res = it.isAutoTilt ? R.drawable.ic_robot_auto_tilt
              : R.drawable.ic_robot_auto_tilt_disable;

            binding.iconTilt.setImageDrawable(ContextCompat.getDrawable(requireContext(), res));
            autoTiltEnabled = it.isAutoTilt;
          }

          // Battery

          Integer batteryLevel = it.baseBattery;
          // powerAdapterConnected can be null, and Boolean.TRUE.equals treats null as not charging
          // without unboxing.
          boolean charging = Boolean.TRUE.equals(it.powerAdapterConnected);

          Context context = getContext();
          // getString needs a context, so the whole battery row is left untouched while the
          // fragment is detached.
          if ( context != null )
          {
            binding.batteryView.setVisibility(batteryLevel != null ? View.VISIBLE : View.GONE);
            // A null battery level hides both battery views and passes -1 to the battery view.
            binding.batteryView.setBatteryLevel(batteryLevel != null ? batteryLevel : -1, charging);

            binding.batteryTextView.setVisibility(batteryLevel != null ? View.VISIBLE : View.GONE);
            binding.batteryTextView.setTextColor(binding.batteryView.getColor());

            // The percentage comes from the battery view's own getLevel() times 100 cast to int,
            // so any fraction is truncated rather than rounded.
            String text = String.format(context.getString(R.string.battery_level_placeholder),
              (int)(binding.batteryView.getLevel() * 100));
            binding.batteryTextView.setText(text);
          }
        }
      });

    getViewModel().devices.observe(
      getViewLifecycleOwner(),
      new Observer<List>() {
        @Override public void onChanged(List devices) {
          // Audio

          binding.textAudioRoute.setText(devices.isEmpty() ? R.string.internal_audio_route : R.string.external_audio_route);

          // Markers

          markersAdapter.markers.clear();
          // The marker list is replaced wholesale, and notifyDataSetChanged redraws every row.
          markersAdapter.markers.addAll(devices);
          markersAdapter.notifyDataSetChanged();
        }
      });

    getViewModel().isBusy.observe(
      getViewLifecycleOwner(),
      new Observer<Boolean>() {
        @Override public void onChanged(Boolean isBusy) {
          // isBusy works as a one-shot signal: resetting it to FALSE first means the same true
          // value is not acted on twice, and the re-delivered false is ignored by this check.
          if ( isBusy )
          {
            getViewModel().isBusy.setValue(Boolean.FALSE);
            updateBatterySavingText();
          }
        }
      });
  }

  @Override
  public void onActivityResult(
    int requestCode,
    int resultCode,
    Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    // Only a successful result that carries data is handled; a cancelled pick or an intent without
    // a Uri returns early.
    if ( resultCode != Activity.RESULT_OK || data == null )
      return;

    Uri uri = data.getData();
    if ( uri == null ) return;

    FragmentActivity activity = requireActivity();

    // fw_debug under the app's internal files directory is where the picked file is copied.
    File debugDir = new File(activity.getFilesDir(), "fw_debug");

    // the debug directory is created only when every storage permission is granted
    PermissionUtils.PermissionGroup[] groups = { PermissionUtils.PermissionGroup.Storage };
    boolean permissionsGranted = true;
    // The label lets the first denied permission leave both loops at once.
    checkGroups:
    for ( PermissionUtils.PermissionGroup group : groups )
    {
      for ( String permission : group.permissions )
      {
        if ( ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED )
        {
          permissionsGranted = false;
          break checkGroups;
        }
      }
    }

    if ( permissionsGranted && !debugDir.exists() )
      debugDir.mkdir();

    try
    {
      String fileName = MediaFiles.getFileName(activity, uri);
      // A null file name skips the copy and shows no message.
      if ( fileName != null )
      {
        // The copy keeps the picked file's name, so picking a file with the same name again
        // targets the same path.
        File destFile = new File(new File(activity.getFilesDir(), "fw_debug"), fileName);
        MediaFiles.copyUriToFile(activity, destFile, uri);
        Toast.makeText(activity, "New test FW added to the internal directory. Restart the app for applying changes", Toast.LENGTH_LONG).show();
      }
    }
    catch ( Exception ex )
    {
      // Any failure from naming or copying is shown to the user as the exception text instead of
      // propagating out of onActivityResult.
      Toast.makeText(activity, ex.toString(), Toast.LENGTH_LONG).show();
      ex.printStackTrace();
    }
  }

  @Override
  public View onCreateView(
    LayoutInflater inflater,
    ViewGroup container,
    Bundle savedInstanceState)
  {
    // The layout is not attached to container here, because onCreateView returns its root for the
    // fragment to attach.
    binding = (SetupBindingBase)DataBindingUtil.inflate(
      getLayoutInflater(),
      R.layout.robot_settings_fragment,
      container,
      false);

    // Lets bound expressions in the layout observe LiveData for as long as the view lives.
    binding.setLifecycleOwner(getViewLifecycleOwner());

    // A new view starts with the default icons, so the drawn state starts over as well.
    trackingEnabled = false;
    autoTiltEnabled = false;

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

    // The switches start from saved preferences, false when a key is absent, until the first
    // deviceState update overwrites them.
    binding.switchTracking.setChecked(prefs.getBoolean(getString(R.string.tracking_pref_key), false));
    binding.switchTilt.setChecked(prefs.getBoolean(getString(R.string.auto_tilt_pref_key), false));

    binding.viewTrackingClick.setOnClickListener(new TrackingSwitchListener(this, prefs));
    binding.viewTiltClick.setOnClickListener(new TiltSwitchListener(this, prefs));

    binding.viewMarkerRecord.setOnClickListener(new ShowDialogClickListener(this));
    binding.viewWebsiteClick.setOnClickListener(new OpenWebsiteClickListener(this));

    binding.viewFwTest.setOnClickListener(new RequestStoragePermissionClickListener(this));

    binding.viewBatterySaving.setOnClickListener(new BatterySavingClickListener(this));
    binding.viewCheckNetwork.setOnClickListener(new ShowFragmentClickListener(this));
    binding.viewTroubleshooting.setOnClickListener(new ShowSecondFragmentClickListener(this));

    // Kotlin one-argument function handed to the adapter; it receives the clicked marker index as
    // a Number and always returns Unit.
    class MarkerClickHandler extends Lambda implements Function1
    {
      MarkerClickHandler()
      {
        super(1);
      }

      @Override
      public Object invoke(
        Object value)
      {
        int markerIndex = ((Number)value).intValue();

        // Marker settings open only for G3 or later by enum order; for older generations the click
        // does nothing.
        if ( DeviceStateStore.getInstance().getGeneration().compareTo(MelvofenGeneration.MELVOFEN_G3) >= 0 )
        {
          // Large tablets show the settings as a dialog owned by the child fragment manager; other
          // devices replace R.id.container in the activity and add a back stack entry, so Back
          // returns to this screen.
          if ( getResources().getBoolean(R.bool.isLargeTablet) )
          {
            FragmentManager childFragmentManager = getChildFragmentManager();
            String tag = MarkerSettingsFragment.TAG;
            // A fragment already registered under the tag is reused with its earlier arguments;
            // only a new one gets the clicked index and view mode 0.
            Fragment markerFragment = (DialogFragment)childFragmentManager.findFragmentByTag(tag);
            if ( markerFragment == null )
            {
              Bundle args = new Bundle();
              args.putInt("Melvofen.EXTRA_MARKER_INDEX", markerIndex);
              args.putInt("MarkerSettingsFragment:argViewMode", 0);
              markerFragment = new MarkerSettingsFragment();
              markerFragment.setArguments(args);
            }
            ((MarkerSettingsFragment)markerFragment).show(getChildFragmentManager(), tag);
          }
          else
          {
            FragmentManager supportFragmentManager = requireActivity().getSupportFragmentManager();
            String tag = MarkerSettingsFragment.TAG;
            Fragment markerFragment = (DialogFragment)supportFragmentManager.findFragmentByTag(tag);
            if ( markerFragment == null )
            {
              Bundle args = new Bundle();
              args.putInt("Melvofen.EXTRA_MARKER_INDEX", markerIndex);
              args.putInt("MarkerSettingsFragment:argViewMode", 0);
              markerFragment = new MarkerSettingsFragment();
              markerFragment.setArguments(args);
            }
            MarkerSettingsFragment settingsFragment = (MarkerSettingsFragment)markerFragment;
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.replace(R.id.container, settingsFragment, tag);
            transaction.addToBackStack(null);
            transaction.commit();
          }
        }

        return Unit.INSTANCE;
      }
    }

    // A new adapter is made for each view, so its markers list stays empty until the devices
    // observer fills it.
    markersAdapter = new MarkerListAdapter(new MarkerClickHandler());
    binding.recyclerMarkers.setAdapter(markersAdapter);

    RecyclerView recyclerView = binding.recyclerMarkers;
    Context context = getActivity();
    // Markers are laid out as a vertical, non-reversed list.
    recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

    return binding.getRoot();
  }

  @Override public void onViewDestroyed()
  {
  }

  @Override public void onDestroyView()
  {
    super.onDestroyView();
  }

  @Override public void onResume()
  {
    super.onResume();

    // the firmware test entry is visible in debug builds only
    binding.viewFwTest.setVisibility("prod".equals("debug") ? View.VISIBLE : View.GONE);

    // Each resume asks DeviceStateStore to refresh and recomputes the battery-saving label, since
    // markerFrequency may have changed while the screen was away.
    DeviceStateStore.getInstance().refresh();

    updateBatterySavingText();
  }

  /**
   * The first call resolves the RobotViewModel through the lazy; the raw Lazy returns Object,
   * hence the cast.
   */
  public final RobotViewModel getViewModel()
  {
    return (RobotViewModel)viewModel.getValue();
  }
}
