/*
 * Builds the settings screen as four RecyclerView sections (hybrid learning, recording, uploading,
 * capture) plus an About row. Each section's adapter is filled from shared preferences, the
 * account session, the camera singleton and an activity-scoped DeviceViewModel. A radio group
 * picks a UI type that is saved and decides which rows each refresh method adds, and row taps go
 * back through applySettingChange, which writes a preference or opens a detail screen. LiveData
 * observers and the camera, media-mount and account listeners re-run the refresh methods; the
 * listeners are registered in onStart and removed in onStop. The binding and adapters created in
 * onCreateView must exist before any refresh runs.
 */
package app.settings2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.callback.ApiListener;
import app.api.callback.MelvofenCloudApiHelper;
import app.apiurl.ApiUrlEditorActionListener;
import app.apiurl.ApiUrlView;
import app.apiurl.DevUrlClickListener;
import app.apiurl.ProductionUrlClickListener;
import app.apiurl.ReleaseUrlClickListener;
import app.apiurl.StableUrlClickListener;
import app.audio.AudioConfigManager;
import app.baseport.CaptureEvent;
import app.capture2.DeviceMessageListener;
import app.capture3.ViewModelFactoryProvider;
import app.capture3.ViewModelStoreProvider;
import app.capture.internal.CaptureCamera2;
import app.device.monitor.DeviceEventHandler;
import app.databinding.FragmentSettingsBinding;
import app.devicestate.BaseInfo;
import app.devicestate.DeviceStateStore;
import app.devicestate.MelvofenLinkInfo;
import app.devicesettings.DeviceViewModel;
import app.devicesettings.StorageSelectionFragment;
import app.devicesettings.StorageSelectionViewModel;
import app.devicesettings.VideoQualityFragment;
import app.devicesettings.VideoQualityViewModel;
import app.dialog2.ConfirmDialogFragment;
import kotlin.NoWhenBranchMatchedException;
import app.events.EventListener;
import app.login.AccountHelper;
import app.login.UserProfile;
import app.mapping.ConnectionResultMapper;
import app.media.MediaMountReceiver;
import app.settings.AboutFragment;
import app.ui.base2.BaseToolbarFragment;
import app.ui.project.TimeFormatter;
import app.video.VideoQualityOption;

import camera.video.VideoRecordingUtils;

import com.melvofen.android.CaptureMode;
import com.melvofen.android.R;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.settings.AdvancedSettingsFragment;
import com.melvofen.android.settings.BasePortConfigurationFragment;
import com.melvofen.android.settings.RoutingOption;
import com.melvofen.android.settings.MelvofenLinkConfigurationFragment;
import com.melvofen.android.swivlconnect.device.DectMode;
import com.melvofen.android.ui.activity.MainActivity;
import com.melvofen.android.utils.AppPreferences;
import com.melvofen.android.utils.PermissionUtils;
import com.melvofen.android.utils.StorageUtils;
import com.melvofen.android.utils.StorageVolume;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Implements three listener interfaces so one instance can join the camera's video-size callbacks,
 * the media mount receiver's list and the account helper's list in onStart. Each callback only
 * re-runs a refresh method.
 */
public final class MainSettingsFragment extends BaseToolbarFragment implements EventListener, ApiListener, DeviceMessageListener {

    public static final MainSettingsFragment companion = null;
    public static final String TAG = MainSettingsFragment.class.getName();
    public final String logTag = MainSettingsFragment.class.getName();
    /**
     * Created in onCreateView and set to null in onDestroyView. Every refresh method reads it, so
     * they must run only while the view exists.
     */
    public FragmentSettingsBinding binding;
    /**
     * These lazy holders resolve view models from the activity's ViewModelStore. The instances are
     * shared with other fragments of the same activity and outlive this fragment's view.
     */
    public final kotlin.Lazy videoSettingsViewModel;
    public final kotlin.Lazy storageViewModel;
    public final kotlin.Lazy settingsViewModel;
    /**
     * One adapter per section. Each refresh method clears or replaces its adapter's items and then
     * calls notifyDataSetChanged, so the rows hold nothing beyond the last refresh.
     */
    public SettingsAdapter recordingAdapter;
    public SettingsAdapter hybridLearningAdapter;
    public SettingsAdapter uploadingAdapter;
    public SettingsAdapter captureAdapter;
    /**
     * Created in onCreateView after the first refreshes. refreshHybridLearningList reads its
     * routing option, so that method first runs later, from an observer, onResume or reset.
     */
    public CaptureEvent basePortConfigurationHelper;
    /**
     * Last size list taken from the camera or from onMessage. VIDEO_QUALITY taps are ignored while
     * it is null, and reset uses it to turn a stored default index into a size.
     */
    public VideoQualityOption videoSizes;
    /**
     * Holds 1, 2 or 3, as set by the All, Stream and Record radio buttons. Type 2 empties the
     * recording, uploading and capture sections, type 3 drops the link and marker rows, and only
     * type 1 shows the About section.
     */
    public int settingsUiType;
    /**
     * A code from 1 to 4 computed by updateLinkState; ConnectionResultMapper turns it into the
     * string resource for the link row's summary.
     */
    public int linkState;
    public AudioConfigManager audioConfigManager;
    /**
     * Set to true in onDenied when a camera permission is refused, and back to false in onStart
     * when capture is enabled. Recording rows are built enabled only while it is false.
     */
    public boolean cameraConnected;
    /**
     * Default shared preferences, assigned in onCreateView. Every setter and refresh method reads
     * through it, so none of them may run before the view is created.
     */
    public SharedPreferences sharedPreferences;


    /**
     * Only wires the three lazy holders, which resolve nothing until their first getValue; that
     * needs the fragment attached to an activity. The UI type starts at 1 until onCreateView reads
     * the stored choice.
     */
    public MainSettingsFragment() {
        this.videoSettingsViewModel = new androidx.lifecycle.ViewModelLazy<>(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(VideoQualityViewModel.class),
                new kotlin.jvm.functions.Function0() {
                    @Override
                    public Object invoke() {
                        return ViewModelStoreProvider.obtainViewModelStore(MainSettingsFragment.this, "requireActivity()", "requireActivity().viewModelStore");
                    }
                },
                new kotlin.jvm.functions.Function0() {
                    @Override
                    public Object invoke() {
                        return ViewModelFactoryProvider.obtainViewModelFactory(MainSettingsFragment.this, "requireActivity()", "requireActivity().defaultViewModelProviderFactory");
                    }
                });
        this.storageViewModel = new androidx.lifecycle.ViewModelLazy<>(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(StorageSelectionViewModel.class),
                new kotlin.jvm.functions.Function0() {
                    @Override
                    public Object invoke() {
                        return ViewModelStoreProvider.obtainViewModelStore(MainSettingsFragment.this, "requireActivity()", "requireActivity().viewModelStore");
                    }
                },
                new kotlin.jvm.functions.Function0() {
                    @Override
                    public Object invoke() {
                        return ViewModelFactoryProvider.obtainViewModelFactory(MainSettingsFragment.this, "requireActivity()", "requireActivity().defaultViewModelProviderFactory");
                    }
                });
        this.settingsViewModel = new androidx.lifecycle.ViewModelLazy<>(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(DeviceViewModel.class),
                new kotlin.jvm.functions.Function0() {
                    @Override
                    public Object invoke() {
                        return ViewModelStoreProvider.obtainViewModelStore(MainSettingsFragment.this, "requireActivity()", "requireActivity().viewModelStore");
                    }
                },
                new kotlin.jvm.functions.Function0() {
                    @Override
                    public Object invoke() {
                        return ViewModelFactoryProvider.obtainViewModelFactory(MainSettingsFragment.this, "requireActivity()", "requireActivity().defaultViewModelProviderFactory");
                    }
                });
        this.settingsUiType = 1;
    }

    /**
     * Resolves the activity-scoped DeviceViewModel on the first call and returns the same instance
     * after that.
     */
    public final DeviceViewModel getSettingsViewModel() {
        return (DeviceViewModel)settingsViewModel.getValue();
    }

    /**
     * Shows the About row, its label and its arrow only for UI type 1. The update badge shows only
     * under that type and only when the view model's summary count is positive.
     */
    public final void updateAboutSection() {
        FragmentSettingsBinding binding = this.binding;
        ViewGroup aboutLayout = binding.layoutAbout;
        aboutLayout.setVisibility(settingsUiType == 1 ? View.VISIBLE : View.GONE);

        FragmentSettingsBinding binding1 = this.binding;
        TextView aboutText = binding1.textAboutMelvofen;
        aboutText.setVisibility(settingsUiType == 1 ? View.VISIBLE : View.GONE);

        FragmentSettingsBinding binding2 = this.binding;
        ImageView arrow = binding2.imgAboutArrowRight;
        arrow.setVisibility(settingsUiType == 1 ? View.VISIBLE : View.GONE);

        // A count not yet posted counts as 0, which keeps the badge hidden. For example, a count
        // of 3 under type 1 shows "3"; under type 2 the text is still set to "3" but the badge
        // stays gone.
        Integer total = getSettingsViewModel().summaryCount.getValue();
        if (total == null) total = 0;
        int number = ((Number)total).intValue();

        FragmentSettingsBinding binding3 = this.binding;
        TextView updatesText = binding3.textUpdatesNumber;
        updatesText.setVisibility(settingsUiType == 1 && number > 0 ? View.VISIBLE : View.GONE);

        FragmentSettingsBinding binding4 = this.binding;
        TextView textUpdatesNumber = binding4.textUpdatesNumber;
        textUpdatesNumber.setText(String.valueOf(number));
    }

    /**
     * Handles a tap or toggle on one row. Toggle rows (layoutType 2) carry their new state in
     * enabled; navigation rows ignore it, and enabled2 stays false for them.
     */
    public static final void applySettingChange(MainSettingsFragment settingsFragment, SettingsElement element, Boolean enabled) {
        boolean enabled2 = false;
        if (element.layoutType == 2) {
            // A toggle row that reports no state changes nothing, so no preference gets written as
            // false from a missing value.
            if (enabled == null) {
                return;
            }
            enabled2 = enabled.booleanValue();
        }

        switch (element) {
            // On large tablets the configuration shows as a dialog on the child manager. An
            // instance found by tag is reused, and show is skipped when it is already added, so
            // the dialog never opens twice.
            case BASE_PORT_CONFIG: {
                if (settingsFragment.getResources().getBoolean(R.bool.isLargeTablet)) {
                    FragmentManager manager1 = settingsFragment.getChildFragmentManager();
                    BasePortConfigurationFragment fragment = (BasePortConfigurationFragment) manager1.findFragmentByTag(BasePortConfigurationFragment.TAG);
                    if (fragment == null) fragment = new BasePortConfigurationFragment();
                    if (!fragment.isAdded()) fragment.show(settingsFragment.getChildFragmentManager(), BasePortConfigurationFragment.TAG);
                    return;
                }
                // On other devices the activity's container is replaced and the change pushed onto
                // the back stack, so Back returns to this list. Nothing happens if the fragment is
                // detached.
                FragmentActivity activity1 = settingsFragment.getActivity();
                if (activity1 != null) {
                    FragmentManager manager1 = activity1.getSupportFragmentManager();
                    if (manager1 != null) {
                        // Looking the tag up in the activity manager reuses an instance still held
                        // on the back stack instead of creating a second one.
                        BasePortConfigurationFragment fragment = (BasePortConfigurationFragment)manager1.findFragmentByTag(BasePortConfigurationFragment.TAG);
                        if (fragment == null) fragment = new BasePortConfigurationFragment();
                        androidx.fragment.app.FragmentTransaction transaction = manager1.beginTransaction();
                        transaction.replace(R.id.container, fragment, BasePortConfigurationFragment.TAG);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                }
                return;
            }
            case MELVOFEN_LINK: {
                // The link configuration opens only when the device reports a connected link. With
                // no version info, or a disconnected link, the tap is ignored.
                MelvofenLinkInfo linkInfo = settingsFragment.getSettingsViewModel().deviceVersionInfo.getValue();
                if (linkInfo != null && linkInfo.isConnected) {
                    if (settingsFragment.getResources().getBoolean(R.bool.isLargeTablet)) {
                        FragmentManager childManager = settingsFragment.getChildFragmentManager();
                        MelvofenLinkConfigurationFragment fragment = (MelvofenLinkConfigurationFragment) childManager.findFragmentByTag(MelvofenLinkConfigurationFragment.TAG);
                        if (fragment == null) fragment = new MelvofenLinkConfigurationFragment();
                        if (!fragment.isAdded()) fragment.show(settingsFragment.getChildFragmentManager(), MelvofenLinkConfigurationFragment.TAG);
                        return;
                    }
                    FragmentActivity activity = settingsFragment.requireActivity();
                    FragmentManager manager = activity.getSupportFragmentManager();
                    MelvofenLinkConfigurationFragment fragment = (MelvofenLinkConfigurationFragment) manager.findFragmentByTag(MelvofenLinkConfigurationFragment.TAG);
                    if (fragment == null) fragment = new MelvofenLinkConfigurationFragment();
                    androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
                    transaction.replace(R.id.container, fragment, MelvofenLinkConfigurationFragment.TAG);
                    transaction.addToBackStack(null);
                    transaction.commit();
                    return;
                }
                return;
            }
            case MAX_MARKER_SENSITIVITY: {
                // The toggle is written both to preferences and to DeviceStateStore. Reset writes
                // the same pair back to true.
                SharedPreferences prefs = settingsFragment.sharedPreferences;
                prefs.edit().putBoolean(settingsFragment.getString(R.string.markers_max_sensitivity_pref_key), enabled2).apply();
                DeviceStateStore.getInstance().setMarkersEnabled(enabled2);
                return;
            }
            case VIDEO_QUALITY: {
                // With no known size list the quality screen has nothing to offer, so the tap is
                // dropped.
                if (settingsFragment.videoSizes == null) return;
                if (settingsFragment.getResources().getBoolean(R.bool.isLargeTablet)) {
                    FragmentManager manager2 = settingsFragment.getChildFragmentManager();
                    VideoQualityFragment fragment = (VideoQualityFragment)manager2.findFragmentByTag(VideoQualityFragment.TAG);
                    if (fragment == null) fragment = new VideoQualityFragment();
                    if (!fragment.isAdded()) fragment.show(settingsFragment.getChildFragmentManager(), VideoQualityFragment.TAG);
                    return;
                }
                FragmentActivity activity2 = settingsFragment.getActivity();
                if (activity2 != null) {
                    FragmentManager manager2 = activity2.getSupportFragmentManager();
                    if (manager2 != null) {
                        VideoQualityFragment fragment = (VideoQualityFragment)manager2.findFragmentByTag(VideoQualityFragment.TAG);
                        if (fragment == null) fragment = new VideoQualityFragment();
                        androidx.fragment.app.FragmentTransaction transaction = manager2.beginTransaction();
                        transaction.replace(R.id.container, fragment, VideoQualityFragment.TAG);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                }
                return;
            }
            case STORAGE_SELECTION: {
                if (settingsFragment.getResources().getBoolean(R.bool.isLargeTablet)) {
                    FragmentManager manager3 = settingsFragment.getChildFragmentManager();
                    StorageSelectionFragment fragment = (StorageSelectionFragment) manager3.findFragmentByTag(StorageSelectionFragment.TAG);
                    if (fragment == null) fragment = new StorageSelectionFragment();
                    if (!fragment.isAdded()) fragment.show(settingsFragment.getChildFragmentManager(), StorageSelectionFragment.TAG);
                    return;
                }
                FragmentActivity activity3 = settingsFragment.getActivity();
                if (activity3 != null) {
                    FragmentManager manager3 = activity3.getSupportFragmentManager();
                    if (manager3 != null) {
                        StorageSelectionFragment fragment = (StorageSelectionFragment) manager3.findFragmentByTag(StorageSelectionFragment.TAG);
                        if (fragment == null) fragment = new StorageSelectionFragment();
                        androidx.fragment.app.FragmentTransaction transaction = manager3.beginTransaction();
                        transaction.replace(R.id.container, fragment, StorageSelectionFragment.TAG);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                }
                return;
            }
            case DIM_WHILE_RECORDING:
                // These two toggles go straight to the account session, which is also where
                // refreshRecordingList and refreshUploadingList read them back.
                AccountHelper.INSTANCE.setDimCapture(enabled2);
                return;
            case AUTO_UPLOAD:
                AccountHelper.INSTANCE.setAutoUpload(enabled2);
                return;
            case STORAGE_SAVER: {
                // Auto-delete is saved first. If it was just enabled while auto-upload is off, a
                // confirm dialog also opens on the child manager, with FlagAndRefreshAction as its
                // positive callback.
                AccountHelper instance = AccountHelper.INSTANCE;
                instance.setAutoDelete(enabled2);
                if (enabled2 && !instance.getSession().isAutoUploadEnabled()) {
                    ConfirmDialogFragment.ConfirmDialogBuilder builder = new ConfirmDialogFragment.ConfirmDialogBuilder();
                    builder.setTitle(R.string.title_automatic_uploading);
                    builder.setMessage(R.string.message_autodel_wants_autoupload);
                    builder.setPositiveButton(R.string.ok);
                    builder.setNegativeButton(R.string.cancel);
                    builder.positiveCallback = new FlagAndRefreshAction(settingsFragment);
                    ConfirmDialogFragment dialog = builder.build();
                    FragmentManager childManager = settingsFragment.getChildFragmentManager();
                    dialog.showDialog(childManager);
                }
                return;
            }
            // The four capture toggles only write their own preference key. refreshCaptureList
            // reads the same keys back, with matching defaults; the list is not rebuilt here.
            case MULTICAMERA:
                settingsFragment.setMulticameraEnabled(enabled2);
                return;
            case SCREENCAST:
                settingsFragment.setScreencastEnabled(enabled2);
                return;
            case COUNTDOWN_TIMER:
                settingsFragment.setCountdownTimerEnabled(enabled2);
                return;
            case SWITCH_CAMERA:
                settingsFragment.setSwitchCameraEnabled(enabled2);
                return;
            // Advanced settings always open full screen in the activity container, on large
            // tablets too. An instance found under the companion's tag is reused.
            case ADVANCED_SETTINGS: {
                FragmentActivity activity4 = settingsFragment.getActivity();
                if (activity4 != null) {
                    FragmentManager manager4 = activity4.getSupportFragmentManager();
                    if (manager4 != null) {
                        AdvancedSettingsFragment.Companion advancedCompanion = AdvancedSettingsFragment.Companion;
                        Fragment found = manager4.findFragmentByTag(advancedCompanion.getTAG());
                        Fragment fragment = found == null ? new AdvancedSettingsFragment() : found;
                        androidx.fragment.app.FragmentTransaction transaction = manager4.beginTransaction();
                        transaction.replace(R.id.container, fragment, advancedCompanion.getTAG());
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                }
                return;
            }
            // Elements with no branch, such as MAX_REC_TIME, land here and do nothing.
            default:
                break;
        }
    }

    /**
     * Saves the chosen type through ConnectionResultMapper.ordinal, which onCreateView turns back
     * through settingsUiTypeValues. Then every section is rebuilt, since each one filters its rows
     * by type; the hybrid list waits until the device status has a value.
     */
    public static final void setSettingsUiType(MainSettingsFragment fragment, int type) {
        fragment.settingsUiType = type;
        SharedPreferences prefs = fragment.sharedPreferences;
        prefs.edit().putInt(fragment.getString(R.string.settings_ui_pref_key), ConnectionResultMapper.ordinal(type)).apply();
        BaseInfo info = fragment.getSettingsViewModel().deviceStatus.getValue();
        if (info != null) {
            fragment.refreshHybridLearningList(info);
        }

        // Passing null makes the recording list ask the camera singleton for sizes again instead
        // of reusing a given list.
        fragment.refreshRecordingList(null);
        fragment.refreshUploadingList();
        fragment.refreshCaptureList();
        fragment.updateAboutSection();
    }

    /**
     * Empties the capture list, then for every UI type except 2 replaces it with four toggles read
     * from preferences. The defaults are multicamera and screencast on, countdown and camera
     * switch off, which matches what reset writes.
     */
    public final void refreshCaptureList() {
        SettingsAdapter adapter = this.captureAdapter;
        adapter.items.clear();
        if (settingsUiType != 2) {
            SettingsElement multicamera = SettingsElement.MULTICAMERA;
            SharedPreferences prefs = sharedPreferences;
            SettingsData multicameraData = new SettingsData(multicamera, null, Boolean.valueOf(prefs.getBoolean(requireContext().getString(R.string.multicamera_pref_key), true)), true);
            SettingsElement screencast = SettingsElement.SCREENCAST;
            SharedPreferences prefs2 = sharedPreferences;
            SettingsData screenData = new SettingsData(screencast, null, Boolean.valueOf(prefs2.getBoolean(requireContext().getString(R.string.screencast_pref_key), true)), true);
            SettingsElement countdown = SettingsElement.COUNTDOWN_TIMER;
            SharedPreferences prefs3 = sharedPreferences;
            SettingsData timerSettings = new SettingsData(countdown, null, Boolean.valueOf(prefs3.getBoolean(requireContext().getString(R.string.countdown_timer_pref_key), false)), true);
            SettingsElement switchCamera = SettingsElement.SWITCH_CAMERA;
            SharedPreferences prefs4 = sharedPreferences;
            SettingsData switchCameraSettings = new SettingsData(switchCamera, null, Boolean.valueOf(prefs4.getBoolean(requireContext().getString(R.string.switch_camera_pref_key), false)), true);
            SettingsAdapter adapter4 = this.captureAdapter;
            // The list is copied into an ArrayList because Arrays.asList has a fixed size, and the
            // clear call at the start of the next refresh would throw on it.
            java.util.List<SettingsData> items = java.util.Arrays.asList(new SettingsData[]{multicameraData, screenData, timerSettings, switchCameraSettings});
            adapter4.items = new ArrayList<>(items);
        }
        RecyclerView.Adapter adapter5 = this.captureAdapter;
        adapter5.notifyDataSetChanged();
        FragmentSettingsBinding binding2 = this.binding;
        TextView textCapture2 = binding2.textCapture;
        SettingsAdapter adapter6 = this.captureAdapter;
        // The section header hides when its list is empty.
        textCapture2.setVisibility(!adapter6.items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the hybrid learning rows from the routing option, the link state and the marker
     * preference. The base port row is always present; the link and marker sensitivity rows are
     * added for every type except 3.
     */
    public final void refreshHybridLearningList(BaseInfo info) {
        String portSummary;
        CaptureEvent helper = this.basePortConfigurationHelper;
        // Maps the four routing options to their title strings by ordinal. Any other ordinal
        // throws NoWhenBranchMatchedException rather than leaving the summary blank.
        switch (helper.getRoutingOption().ordinal()) {
            case 0:
                portSummary = ((Context) helper.context).getString(R.string.hybrid_audio_automatic_pref_title);
                break;
            case 1:
                portSummary = ((Context) helper.context).getString(R.string.hybrid_audio_computer_pref_title);
                break;
            case 2:
                portSummary = ((Context) helper.context).getString(R.string.hybrid_audio_speakers_pref_title);
                break;
            case 3:
                portSummary = ((Context) helper.context).getString(R.string.hybrid_audio_link_pref_title);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        // The link and base port rows are enabled only when the base is active and the view model
        // reports G3 support; the base port row also needs USB mode switching. For example, an
        // active G3 base without USB switching gives a disabled base port row but an enabled link
        // row.
        boolean isG3Connected = info.isActive && getSettingsViewModel().supportsG3();
        SettingsElement baseportConfigElement = SettingsElement.BASE_PORT_CONFIG;
        SettingsData baseportConfig = new SettingsData(baseportConfigElement, portSummary, null, isG3Connected && info.usbChangeModeSupported);
        SettingsElement melvofenLinkElement = SettingsElement.MELVOFEN_LINK;
        // The summary comes from linkState, so updateLinkState must run first. onCreateView and
        // the version info observer both call it before a hybrid refresh.
        String summary = requireContext().getString(ConnectionResultMapper.getLinkStateLabelRes(this.linkState));
        SettingsData melvofenLinkSettings = new SettingsData(melvofenLinkElement, summary, null, isG3Connected);
        SettingsElement elemnet = SettingsElement.MAX_MARKER_SENSITIVITY;
        String summary2 = requireContext().getString(R.string.markers_max_sensitivity_summary);
        SharedPreferences prefs = this.sharedPreferences;
        // Marker sensitivity counts as on when never set, the same value reset writes.
        SettingsData maxSensitivitySettings = new SettingsData(elemnet, summary2, Boolean.valueOf(prefs.getBoolean(getString(R.string.markers_max_sensitivity_pref_key), true)), true);
        SettingsAdapter adapter = this.hybridLearningAdapter;
        // The list is cleared and refilled on every call, so repeated calls, as in onResume, give
        // the same rows rather than duplicates.
        adapter.items.clear();
        SettingsAdapter adapter2 = this.hybridLearningAdapter;
        adapter2.items.add(baseportConfig);
        if (this.settingsUiType != 3) {
            SettingsAdapter adapter3 = this.hybridLearningAdapter;
            adapter3.items.add(melvofenLinkSettings);
            SettingsAdapter adapter4 = this.hybridLearningAdapter;
            adapter4.items.add(maxSensitivitySettings);
        }
        RecyclerView.Adapter adapter5 = this.hybridLearningAdapter;
        adapter5.notifyDataSetChanged();
    }

    /**
     * Rebuilds the recording section. A non-null sizes list replaces the cached one, while null
     * asks the camera singleton for the current camera's sizes. Under type 2 the section stays
     * empty and its header hidden, but the size cache is still updated.
     */
    public final void refreshRecordingList(VideoQualityOption sizes) {
        SettingsAdapter adapter = this.recordingAdapter;
        adapter.items.clear();
        if (sizes != null) {
            this.videoSizes = sizes;
        } else {
            CaptureCamera2 camera2 = CaptureCamera2.SingletonHolder.instance;
            this.videoSizes = camera2.getVideoSizeForCurrentCamera();
        }
        if (this.settingsUiType != 2) {
            VideoQualityOption outputSizes = this.videoSizes;
            if (outputSizes != null) {
                long videoLength = 0L;
                // Finds the stored quality among the sizes and shows the label at the same index.
                // For example, if the stored quality is the second size, labels[1] is shown; if it
                // is not in the list, the summary is empty.
                int videoIndex = kotlin.collections.ArraysKt.indexOf(outputSizes.sizes, AppPreferences.getVideoQuality(requireContext()));
                String summary = videoIndex >= 0 ? this.videoSizes.labels[videoIndex] : "";
                SettingsElement videoQuality = SettingsElement.VIDEO_QUALITY;
                // Recording rows are enabled only while cameraConnected is false.
                SettingsData resolutionOptions = new SettingsData(videoQuality, summary, null, !this.cameraConnected);
                SettingsAdapter adapter4 = this.recordingAdapter;
                adapter4.items.add(resolutionOptions);
                try {
                    if (false) {
                        throw (StorageUtils.NoStorageException) null;
                    }
                    // Estimates recording time in seconds from the camcorder profile chosen for
                    // the stored quality and camera id. A NoStorageException is swallowed and
                    // leaves the length at zero.
                    Context appContext = requireContext().getApplicationContext();
                    Context applicationContext = requireContext();
                    String prefVideoQuality = AppPreferences.getVideoQuality(applicationContext);
                    int cameraId = AppPreferences.getCameraId(appContext);
                    videoLength = VideoRecordingUtils.estimateRecordingDuration(appContext,
                            VideoRecordingUtils.selectCamcorderProfile(prefVideoQuality, cameraId));
                } catch (StorageUtils.NoStorageException ignored) {
                }
                SettingsElement recordingTimeElement = SettingsElement.MAX_REC_TIME;
                // Seconds are turned into milliseconds for the formatter; for example, 3600 s
                // becomes 3,600,000 ms.
                String timeString = TimeFormatter.formatTime(TimeUnit.SECONDS.toMillis(videoLength), true);
                SettingsData maxRecordingTime = new SettingsData(recordingTimeElement, timeString, null, !cameraConnected);
                SettingsAdapter adapter5 = this.recordingAdapter;
                adapter5.items.add(maxRecordingTime);
            }

            // Asks the activity-scoped storage view model for the current volumes on every
            // refresh, so mounting or removing media changes the rows.
            CopyOnWriteArrayList<StorageVolume> candidates = (CopyOnWriteArrayList<StorageVolume>) ((StorageSelectionViewModel)storageViewModel.getValue()).loadVolumes(requireContext());

            if (!candidates.isEmpty()) {
                int size = candidates.size();
                CharSequence[] volumeNames = new CharSequence[size];
                int jsonSize = candidates.size();
                CharSequence[] volumeJson = new CharSequence[jsonSize];
                int index = 0;
                // Fills the display name and the Gson JSON of each volume in list order. The
                // negative-index check trips only if the counter wraps past Integer.MAX_VALUE.
                for (Object item : candidates) {
                    int next = index + 1;
                    if (index < 0) {
                        kotlin.collections.CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    StorageVolume storageVolume = (StorageVolume)item;
                    volumeNames[index] = storageVolume.getDisplayName();
                    volumeJson[index] = new com.google.gson.Gson().toJson(storageVolume);
                    index = next;
                }

                StorageUtils storageUtils = StorageUtils.INSTANCE;
                // XOR with true negates the emptiness test, so this is true when at least one
                // volume was serialized.
                boolean primitive = (volumeJson.length == 0) ^ true;
                if (primitive) {
                    try {
                        if (false) {
                            throw (StorageUtils.NoStorageException) null;
                        }
                        // Reads the selected volume, deletes its temp file and saves the volume as
                        // JSON under the storage selection key. When no storage is available, the
                        // error is only logged and nothing is saved.
                        StorageVolume selection = StorageUtils.getSelectedStorage(requireContext());
                        selection.getTempFile().delete();
                        String rawJson = new com.google.gson.Gson().toJson(selection).toString();
                        SharedPreferences prefs = this.sharedPreferences;
                        prefs.edit().putString(getString(R.string.storage_selection_pref_key), rawJson).apply();
                    } catch (StorageUtils.NoStorageException e) {
                        Log.e(logTag, "Storage unavailable: " + e.getMessage(), e);
                    }
                }

                // The storage row appears only when there is a choice, meaning two or more
                // volumes, and its summary is empty. One volume gives no row.
                if (size > 1) {
                    SettingsElement storageSelection = SettingsElement.STORAGE_SELECTION;
                    SettingsAdapter adapter6 = this.recordingAdapter;
                    adapter6.items.add(new SettingsData(storageSelection, "", null, !this.cameraConnected));
                }
            }

            SettingsElement recordingDim = SettingsElement.DIM_WHILE_RECORDING;
            // Dim while recording takes its state from the account session, not from shared
            // preferences.
            SettingsData dimWhileRecording = new SettingsData(recordingDim, null, AccountHelper.INSTANCE.getSession().isDimCaptureEnabled(), !this.cameraConnected);
            SettingsAdapter adapter7 = this.recordingAdapter;
            adapter7.items.add(dimWhileRecording);
        }
        RecyclerView.Adapter adapter8 = this.recordingAdapter;
        adapter8.notifyDataSetChanged();
        FragmentSettingsBinding binding2 = this.binding;
        TextView textRecording2 = binding2.textRecording;
        SettingsAdapter adapter9 = this.recordingAdapter;
        textRecording2.setVisibility(!adapter9.items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Derives linkState from the store's current link info. A wireless link that is not connected
     * gives 1; otherwise FP mode gives 2, PP mode gives 3 and any other mode gives 4. With no link
     * info, wireless is false and the mode is null, so the result is 4.
     */
    public final void updateLinkState() {
        DectMode mode = null;
        MelvofenLinkInfo link2 = DeviceStateStore.getInstance().linkState.getValue();
        if (link2 != null) {
           mode = link2.dectMode;
        }
        MelvofenLinkInfo link3 = DeviceStateStore.getInstance().linkState.getValue();
        // Boolean.TRUE.equals treats missing info or a null flag as not wireless.
        boolean wireless = Boolean.TRUE.equals(link3 != null ? link3.isLinkWirelessState : null);
        MelvofenLinkInfo link4 = DeviceStateStore.getInstance().linkState.getValue();
        boolean connected = link4 != null && link4.isConnected;
        this.linkState = !wireless || connected ? mode == DectMode.FP_MODE ? 2 : mode == DectMode.PP_MODE ? 3 : 4 : 1;
    }

    /**
     * Adds the auto upload and storage saver toggles only when a user is logged in and the type is
     * not 2. Both read their state and summary fresh from the session and resources on each call.
     */
    public final void refreshUploadingList() {
        SettingsAdapter adapter = this.uploadingAdapter;
        adapter.items.clear();
        if (this.settingsUiType != 2) {
            AccountHelper instance = AccountHelper.INSTANCE;
            if (instance.isLoggedIn()) {
                SettingsElement autoUpload = SettingsElement.AUTO_UPLOAD;
                SettingsData autoUploadSettings = new SettingsData(autoUpload, requireContext().getString(R.string.auto_upload_pref_summary), Boolean.valueOf(instance.getSession().isAutoUploadEnabled()), true);
                SettingsElement storageSaver = SettingsElement.STORAGE_SAVER;
                SettingsData saveStorageSettings = new SettingsData(storageSaver, requireContext().getString(R.string.storage_saver_pref_summary), Boolean.valueOf(instance.getSession().isAutoDeleteEnabled()), true);
                SettingsAdapter adapter2 = this.uploadingAdapter;
                adapter2.items.add(autoUploadSettings);
                SettingsAdapter adapter3 = this.uploadingAdapter;
                adapter3.items.add(saveStorageSettings);
            }
        }
        RecyclerView.Adapter adapter4 = this.uploadingAdapter;
        adapter4.notifyDataSetChanged();
        FragmentSettingsBinding binding = this.binding;
        TextView textUploading = binding.textUploading;
        SettingsAdapter adapter5 = this.uploadingAdapter;
        textUploading.setVisibility(!adapter5.items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The four setters share sharedPreferences with refreshCaptureList and write asynchronously
     * through apply. None of them rebuilds a list.
     */
    public final void setCountdownTimerEnabled(boolean enabled) {
        SharedPreferences prefs = this.sharedPreferences;
        prefs.edit().putBoolean(requireContext().getString(R.string.countdown_timer_pref_key), enabled).apply();
    }

    public final void setMulticameraEnabled(boolean enabled) {
        SharedPreferences prefs = this.sharedPreferences;
        prefs.edit().putBoolean(requireContext().getString(R.string.multicamera_pref_key), enabled).apply();
    }

    public final void setScreencastEnabled(boolean enabled) {
        SharedPreferences prefs = this.sharedPreferences;
        prefs.edit().putBoolean(requireContext().getString(R.string.screencast_pref_key), enabled).apply();
    }

    public final void setSwitchCameraEnabled(boolean enabled) {
        SharedPreferences prefs = this.sharedPreferences;
        prefs.edit().putBoolean(requireContext().getString(R.string.switch_camera_pref_key), enabled).apply();
    }

    /**
     * Delivered while registered, between onStart and onStop. Any event asks the camera for sizes
     * again and rebuilds the recording list, which also rereads the storage volumes.
     */
    @Override
    public void onEvent(Object event) {
        refreshRecordingList(null);
    }

    @Override
    public void onViewDestroyed() {
    }

    /**
     * Receives a new size list and rebuilds the recording rows from it instead of asking the
     * camera.
     */
    @Override
    public void onMessage(VideoQualityOption output) {
        refreshRecordingList(output);
    }

    /**
     * Both account callbacks rebuild the uploading section, whose rows depend on login state and
     * the session's flags.
     */
    @Override
    public void onStarted() {
        refreshUploadingList();
    }

    @Override
    public void onResult(UserProfile profile) {
        refreshUploadingList();
    }

    /**
     * The observers are tied to the view lifecycle owner, so they detach in onDestroyView before
     * the binding is cleared. They are added after onCreateView has built the adapters, and
     * LiveData passes each current value once the view starts.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getSettingsViewModel().deviceStatus.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer() {
            @Override
            public void onChanged(Object o) {
                BaseInfo info = (BaseInfo)o;
                MainSettingsFragment.this.refreshHybridLearningList(info);
            }
        });

        getSettingsViewModel().deviceVersionInfo.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer() {
            @Override
            public void onChanged(Object o) {
                // Link state is recomputed before the hybrid list is rebuilt, because the link
                // row's summary reads it.
                MainSettingsFragment.this.updateLinkState();
                BaseInfo info = MainSettingsFragment.this.getSettingsViewModel().deviceStatus.getValue();
                if (info != null) {
                    MainSettingsFragment.this.refreshHybridLearningList(info);
                }
            }
        });

        // summaryCount only refreshes the About badge, and linked only rebuilds the capture
        // section; neither touches the other lists.
        getSettingsViewModel().summaryCount.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer() {
            @Override
            public void onChanged(Object o) {
                MainSettingsFragment.this.updateAboutSection();
            }
        });

        getSettingsViewModel().linked.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer() {
            @Override
            public void onChanged(Object o) {
                MainSettingsFragment.this.refreshCaptureList();
            }
        });
    }

    // Looks up a child of the inflated layout and fails with the missing view's resource name.
    private static View findRequiredView(View root, int id) {
        View child = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
        if (child == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }
        return child;
    }

    /**
     * Inflates the layout, builds the binding by hand, restores the saved UI type and radio
     * selection, creates the four adapters, fills the sections that need no device state and wires
     * the buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here; the fragment manager adds the returned root to its
        // container. The root must be a ScrollView for the cast below.
        View view = inflater.inflate(R.layout.fragment_settings, null, false);
        ImageView imgAboutArrowRight = (ImageView) findRequiredView(view, R.id.img_about_arrow_right);
        ConstraintLayout layoutAbout = (ConstraintLayout) findRequiredView(view, R.id.layout_about);
        RadioButton rbAll = (RadioButton) findRequiredView(view, R.id.rb_all);
        RadioButton rbRecord = (RadioButton) findRequiredView(view, R.id.rb_record);
        RadioButton rbStream = (RadioButton) findRequiredView(view, R.id.rb_stream);
        RecyclerView recyclerCaptureView = (RecyclerView) findRequiredView(view, R.id.recycler_capture);
        RecyclerView recyclerHybridLearningView = (RecyclerView) findRequiredView(view, R.id.recycler_hybrid_learning);
        RecyclerView recyclerRecordingView = (RecyclerView) findRequiredView(view, R.id.recycler_recording);
        RecyclerView recyclerUploadingView = (RecyclerView) findRequiredView(view, R.id.recycler_uploading);
        RadioGroup rgSettingsSelector = (RadioGroup) findRequiredView(view, R.id.rg_settings_selector);
        ScrollView rootView = (ScrollView) view;
        View spaceAbout = findRequiredView(view, R.id.space_about);
        TextView textAboutMelvofen = (TextView) findRequiredView(view, R.id.text_about_melvofen);
        TextView textAdvancedSettings = (TextView) findRequiredView(view, R.id.text_advanced_settings);
        TextView textCapture = (TextView) findRequiredView(view, R.id.text_capture);
        TextView textHybridLearning = (TextView) findRequiredView(view, R.id.text_hybrid_learning);
        TextView textRecording = (TextView) findRequiredView(view, R.id.text_recording);
        TextView textUpdatesNumber = (TextView) findRequiredView(view, R.id.text_updates_number);
        TextView textUploading = (TextView) findRequiredView(view, R.id.text_uploading);
        View viewAdvancedSettings = findRequiredView(view, R.id.view_advanced_settings);
        Button viewResetSettings = (Button) findRequiredView(view, R.id.view_reset_settings);
        // The ScrollView is passed twice, once as the binding root and once as its own field.
        binding = new FragmentSettingsBinding(rootView, imgAboutArrowRight, layoutAbout, rbAll, rbRecord, rbStream,
                recyclerCaptureView, recyclerHybridLearningView, recyclerRecordingView, recyclerUploadingView,
                rgSettingsSelector, rootView, spaceAbout, textAboutMelvofen, textAdvancedSettings, textCapture,
                textHybridLearning, textRecording, textUpdatesNumber, textUploading, viewAdvancedSettings,
                viewResetSettings);
        // Preferences must be loaded before the stored UI type is read and before any refresh
        // method runs.
        SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext());
        sharedPreferences = prefs;
        int[] values = ConnectionResultMapper.settingsUiTypeValues();

        SharedPreferences prefs2 = this.sharedPreferences;
        // The stored int is used as an index into settingsUiTypeValues(), and ordinal must
        // turn each type back into that same index. The default 0 selects the first entry, and a
        // stored value outside the array's range throws here.
        this.settingsUiType = values[prefs2.getInt(getString(R.string.settings_ui_pref_key), 0)];
        // The button is checked before the listener below is set, so restoring the selection does
        // not call setSettingsUiType or rewrite the preference.
        switch (ConnectionResultMapper.ordinal(this.settingsUiType)) {
            case 0: {
                FragmentSettingsBinding binding0 = this.binding;
                binding0.rgSettingsSelector.check(R.id.rb_all);
                break;
            }
            case 1: {
                FragmentSettingsBinding binding1 = this.binding;
                binding1.rgSettingsSelector.check(R.id.rb_stream);
                break;
            }
            case 2: {
                FragmentSettingsBinding binding2 = this.binding;
                binding2.rgSettingsSelector.check(R.id.rb_record);
                break;
            }
            default:
                break;
        }
        FragmentSettingsBinding binding22 = this.binding;
        binding22.rgSettingsSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (id != R.id.rb_all) {
                    if (id != R.id.rb_record) {
                        if (id == R.id.rb_stream) {
                            setSettingsUiType(MainSettingsFragment.this, 2);
                        }
                    } else {
                        setSettingsUiType(MainSettingsFragment.this, 3);
                    }
                } else {
                    setSettingsUiType(MainSettingsFragment.this, 1);
                }
            }
        });
        // Computed before any hybrid refresh, so the link row's summary is ready for it.
        updateLinkState();
        FragmentSettingsBinding binding3 = this.binding;
        RecyclerView recyclerHybridLearning = binding3.recyclerHybridLearning;
        recyclerHybridLearning.setLayoutManager(new LinearLayoutManager(getContext()));
        ArrayList<SettingsData> items = new ArrayList<>();
        // Each adapter starts with an empty list and its own action object holding this fragment.
        ElementToggleAction action = new ElementToggleAction(this);
        hybridLearningAdapter = new SettingsAdapter(items, action);
        FragmentSettingsBinding binding4 = this.binding;
        RecyclerView recyclerHybridLearning2 = binding4.recyclerHybridLearning;
        SettingsAdapter adapter = hybridLearningAdapter;
        recyclerHybridLearning2.setAdapter(adapter);
        FragmentSettingsBinding binding5 = this.binding;
        RecyclerView recyclerRecording = binding5.recyclerRecording;
        recyclerRecording.setLayoutManager(new LinearLayoutManager(getContext()));
        ArrayList<SettingsData> items2 = new ArrayList<>();
        ElementSwitchAction action2 = new ElementSwitchAction(this);
        recordingAdapter = new SettingsAdapter(items2, action2);
        FragmentSettingsBinding binding6 = this.binding;
        RecyclerView recyclerRecording2 = binding6.recyclerRecording;
        SettingsAdapter adapter2 = recordingAdapter;
        recyclerRecording2.setAdapter(adapter2);
        FragmentSettingsBinding binding7 = this.binding;
        RecyclerView recyclerUploading = binding7.recyclerUploading;
        recyclerUploading.setLayoutManager(new LinearLayoutManager(getContext()));
        ArrayList<SettingsData> items3 = new ArrayList<>();
        ElementCheckAction action3 = new ElementCheckAction(this);
        uploadingAdapter = new SettingsAdapter(items3, action3);
        FragmentSettingsBinding binding8 = this.binding;
        RecyclerView recyclerUploading2 = binding8.recyclerUploading;
        SettingsAdapter adapter4 = uploadingAdapter;
        recyclerUploading2.setAdapter(adapter4);
        FragmentSettingsBinding binding9 = this.binding;
        RecyclerView recyclerCapture = binding9.recyclerCapture;
        recyclerCapture.setLayoutManager(new LinearLayoutManager(getContext()));
        ArrayList<SettingsData> items4 = new ArrayList<>();
        ElementChangeAction action4 = new ElementChangeAction(this);
        captureAdapter = new SettingsAdapter(items4, action4);
        FragmentSettingsBinding binding10 = this.binding;
        RecyclerView recyclerCapture2 = binding10.recyclerCapture;
        SettingsAdapter adapter5 = captureAdapter;
        recyclerCapture2.setAdapter(adapter5);
        // The hybrid and recording sections are not filled here. The hybrid list needs the helper
        // created below and a device status; both sections are filled in onResume and by the
        // observers.
        refreshUploadingList();
        refreshCaptureList();
        updateAboutSection();
        Context context = requireContext();
        // Must exist before refreshHybridLearningList first runs, since that method reads its
        // routing option.
        basePortConfigurationHelper = new CaptureEvent(context);
        audioConfigManager = MelvofenCapture.getInstance().getAudioConfigManager();
        FragmentSettingsBinding binding11 = this.binding;
        binding11.viewAdvancedSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                applySettingChange(MainSettingsFragment.this, SettingsElement.ADVANCED_SETTINGS, null);
            }
        });
        FragmentSettingsBinding binding12 = this.binding;
        binding12.spaceAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // About opens as a dialog on the child fragment manager, with the
                // DialogWhenLargeTheme style.
                DialogFragment aboutFragment = new AboutFragment();
                aboutFragment.setStyle(0, R.style.DialogWhenLargeTheme);
                FragmentManager childFragmentManager = MainSettingsFragment.this.getChildFragmentManager();
                aboutFragment.show(childFragmentManager, AboutFragment.TAG);
            }
        });
        FragmentSettingsBinding binding13 = this.binding;
        binding13.viewResetSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Restores defaults for routing, link mode, video quality, account flags, capture
                // toggles and device tracking, then rebuilds every section.
                CaptureEvent helper = MainSettingsFragment.this.basePortConfigurationHelper;
                helper.setRoutingOption(RoutingOption.automatic);
                DeviceStateStore.getInstance().setLinkDectMode(DectMode.PP_MODE);
                VideoQualityViewModel videoVM = (VideoQualityViewModel)MainSettingsFragment.this.videoSettingsViewModel.getValue();
                Context context = MainSettingsFragment.this.requireContext();
                // A value of -1 means no default quality index was stored, so the current quality
                // is kept. Otherwise the size at that index is written, which also needs a known
                // size list.
                int quality = videoVM.preferences.getInt(context.getString(R.string.default_video_quality_pref_key), -1);
                if (quality != -1) {
                    VideoQualityOption sizes = MainSettingsFragment.this.videoSizes;
                    if (sizes != null) {
                        Context context2 = MainSettingsFragment.this.requireContext();
                        AppPreferences.setVideoQuality(context2, sizes.sizes[quality]);
                    }
                }

                SharedPreferences prefs1 = MainSettingsFragment.this.sharedPreferences;
                prefs1.edit().putBoolean(MainSettingsFragment.this.getString(R.string.pause_btn_visible_pref_key), false).apply();
                AccountHelper instance = AccountHelper.INSTANCE;
                instance.setDimCapture(false);
                // Account defaults are dim off, auto upload on and auto delete off.
                instance.setAutoUpload(true);
                instance.setAutoDelete(false);

                SharedPreferences prefs2 = MainSettingsFragment.this.sharedPreferences;
                prefs2.edit().putBoolean(MainSettingsFragment.this.requireContext().getString(R.string.upload_over_cellular_pref_key), false).apply();
                MainSettingsFragment.this.setScreencastEnabled(true);
                MainSettingsFragment.this.setMulticameraEnabled(true);
                MainSettingsFragment.this.setCountdownTimerEnabled(false);
                MainSettingsFragment.this.setSwitchCameraEnabled(false);

                Context context3 = MainSettingsFragment.this.requireContext();
                // These two values go through a freshly fetched default preferences instance,
                // which is the same file that sharedPreferences points to.
                SharedPreferences sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context3);
                SharedPreferences.Editor editable = sharedPreferences.edit();
                editable.putBoolean("KEY_BACK_BUTTON_ENABLED", true).apply();

                Context context4 = MainSettingsFragment.this.requireContext();
                SharedPreferences sharedPreferences2 = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context4);
                SharedPreferences.Editor editable2 = sharedPreferences2.edit();
                String dectRegionKey = context4.getString(R.string.dectRegionAutoPreference);
                editable2.putBoolean(dectRegionKey, true).apply();

                AudioConfigManager audioConfigManager = MainSettingsFragment.this.audioConfigManager;
                audioConfigManager.setAudioConfiguration(CaptureMode.CLASSROOM);
                instance.setPritetoBookmarking(true);

                SharedPreferences prefs3 = MainSettingsFragment.this.sharedPreferences;
                prefs3.edit().putBoolean(MainSettingsFragment.this.getString(R.string.tracking_pref_key), false).apply();
                // Tracking and auto tilt are each written both to preferences and to the
                // device-side state holder.
                DeviceEventHandler.currentDevice.setRequestedIrTracking(Boolean.FALSE);

                SharedPreferences prefs4 = MainSettingsFragment.this.sharedPreferences;
                prefs4.edit().putBoolean(MainSettingsFragment.this.getString(R.string.auto_tilt_pref_key), false).apply();
                DeviceStateStore.getInstance().setRequiredAutoTilt(false);

                SharedPreferences prefs5 = MainSettingsFragment.this.sharedPreferences;
                prefs5.edit().putBoolean(MainSettingsFragment.this.getString(R.string.markers_max_sensitivity_pref_key), true).apply();
                DeviceStateStore.getInstance().setMarkersEnabled(true);
                MainSettingsFragment.this.refreshRecordingList(null);
                MainSettingsFragment.this.refreshUploadingList();
                MainSettingsFragment.this.refreshCaptureList();
                // Uses DeviceStateStore's state rather than the view model's device status. When
                // there is none, the adapter only redraws its current rows.
                BaseInfo info = DeviceStateStore.getInstance().state.getValue();
                if (info != null) {
                    MainSettingsFragment.this.refreshHybridLearningList(info);
                } else {
                    RecyclerView.Adapter adapter4 = MainSettingsFragment.this.hybridLearningAdapter;
                    adapter4.notifyDataSetChanged();
                }
            }
        });
        if ("prod".equals("debug") || "prod".equals("debugProguard")) {
            Context context5 = requireContext();
            // Adds the URL editor to the About layout and relinks the constraints. ConstraintSet
            // sides 3, 4, 6 and 7 are TOP, BOTTOM, START and END, so the editor sits under the
            // About text, spans the layout's width and ends at its bottom, while the text and the
            // tap area end at the editor's top.
            ApiUrlView apiUrlView = new ApiUrlView(context5, null, 0, 6);
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, -2);
            apiUrlView.setId(View.generateViewId());
            FragmentSettingsBinding binding14 = this.binding;
            binding14.layoutAbout.addView(apiUrlView, layoutParams);
            ConstraintSet set = new ConstraintSet();
            FragmentSettingsBinding binding15 = this.binding;
            set.clone(binding15.layoutAbout);
            FragmentSettingsBinding binding16 = this.binding;
            TextView textParams = binding16.textAboutMelvofen;
            set.connect(textParams.getId(), 4, apiUrlView.getId(), 3);
            FragmentSettingsBinding binding17 = this.binding;
            View viewParam = binding17.spaceAbout;
            set.connect(viewParam.getId(), 4, apiUrlView.getId(), 3);
            FragmentSettingsBinding binding18 = this.binding;
            ViewGroup viewGroupParam = binding18.layoutAbout;
            set.connect(apiUrlView.getId(), 6, viewGroupParam.getId(), 6);
            FragmentSettingsBinding binding19 = this.binding;
            TextView textViewParam = binding19.textAboutMelvofen;
            set.connect(apiUrlView.getId(), 3, textViewParam.getId(), 4);
            FragmentSettingsBinding binding20 = this.binding;
            ViewGroup view2 = binding20.layoutAbout;
            set.connect(apiUrlView.getId(), 7, view2.getId(), 7);
            FragmentSettingsBinding binding21 = this.binding;
            ViewGroup layoutAppParam = binding21.layoutAbout;
            set.connect(apiUrlView.getId(), 4, layoutAppParam.getId(), 4);
            FragmentSettingsBinding binding23 = this.binding;
            set.applyTo(binding23.layoutAbout);
            Context context2 = requireContext();
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentActivity fragmentActivity = requireActivity();
            // The view holds the fragment manager and the activity only through weak references.
            // The text field starts with the current base URL, and each of the four buttons gets
            // its own listener class wrapping the view.
            apiUrlView.fragmentRef = new WeakReference<>(fragmentManager);
            apiUrlView.activityRef = new WeakReference<>(fragmentActivity);
            EditText editText = (EditText) apiUrlView.findViewById(R.id.edit_api_url);
            editText.setText(MelvofenCloudApiHelper.INSTANCE.getBaseUrl(context2));
            editText.setOnEditorActionListener(new ApiUrlEditorActionListener(apiUrlView, editText));
            ((TextView) apiUrlView.findViewById(R.id.btn_cloud)).setOnClickListener(new ProductionUrlClickListener(apiUrlView));
            ((TextView) apiUrlView.findViewById(R.id.btn_release)).setOnClickListener(new ReleaseUrlClickListener(apiUrlView));
            ((TextView) apiUrlView.findViewById(R.id.btn_stable)).setOnClickListener(new StableUrlClickListener(apiUrlView));
            ((TextView) apiUrlView.findViewById(R.id.btn_dev)).setOnClickListener(new DevUrlClickListener(apiUrlView));
        }
        FragmentSettingsBinding binding24 = this.binding;
        ScrollView root = binding24.root;
        return root;
    }

    @Override
    public void onDestroyView() {
        // Clearing the binding releases the destroyed view hierarchy. The listeners were already
        // removed in onStop, and any refresh called after this point would meet a null binding.
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onPause() {
        // Hides the toolbar and tab bar shadows only when the host is MainActivity; onResume shows
        // them again.
        super.onPause();
        MainActivity activityPause;
        FragmentActivity fragmentActivity = requireActivity();
        if (!(fragmentActivity instanceof MainActivity)) {
            activityPause = null;
        } else {
            activityPause = (MainActivity)fragmentActivity;
        }
        if (activityPause != null) {
            activityPause.setToolbarShadowVisible(false);
        }

        FragmentActivity fragmentActivity2 = requireActivity();
        MainActivity universalActivityPause;
        if (!(fragmentActivity2 instanceof MainActivity)) {
            universalActivityPause = null;
        } else {
            universalActivityPause = (MainActivity)fragmentActivity2;
        }
        if (universalActivityPause != null) {
            universalActivityPause.setTabBarShadowVisible(false);
        }
    }

    @Override
    public void onResume() {
        // Asks the view model to reconnect, then rebuilds the recording and hybrid sections so
        // they show changes made while paused, for example in a detail screen opened from here.
        super.onResume();
        setToolbarTitle(R.string.settings);
        setHomeButtonsEnabled(false);
        DeviceViewModel viewModel = getSettingsViewModel();
        viewModel.reconnect();
        refreshRecordingList(null);
        BaseInfo baseInfo = getSettingsViewModel().deviceStatus.getValue();
        if (baseInfo != null) {
            refreshHybridLearningList(baseInfo);
        }

        BaseInfo baseInfo2 = getSettingsViewModel().deviceStatus.getValue();
        if (baseInfo2 != null) {
            refreshHybridLearningList(baseInfo2);
        }

        MainActivity activityResume;
        FragmentActivity fragmentActivity = requireActivity();
        if (!(fragmentActivity instanceof MainActivity)) {
            activityResume = null;
        } else {
            activityResume = (MainActivity)fragmentActivity;
        }
        if (activityResume != null) {
            activityResume.setToolbarShadowVisible(true);
        }

        FragmentActivity fragmentActivity2 = requireActivity();
        MainActivity universalActivityResume;
        if (!(fragmentActivity2 instanceof MainActivity)) {
            universalActivityResume = null;
        } else {
            universalActivityResume = (MainActivity)fragmentActivity2;
        }
        if (universalActivityResume != null) {
            universalActivityResume.setTabBarShadowVisible(true);
        }
    }

    @Override
    public void onStart() {
        // Registers for camera size, media mount and account callbacks. The contains check and
        // addIfAbsent keep the fragment from being added twice when onStart runs again.
        super.onStart();
        CaptureCamera2 camera2 = CaptureCamera2.SingletonHolder.instance;
        if (!camera2.videoSizesCallbacks.contains(this)) {
            camera2.videoSizesCallbacks.add(this);
        }

        MediaMountReceiver.listeners.addIfAbsent(this);
        AccountHelper.INSTANCE.listeners.addIfAbsent(this);
        // When capture is enabled, the camera flag is cleared and the camera permission group
        // requested. A denial reaches onDenied, which can set the flag again.
        if (MelvofenCapture.getInstance().enabled) {
            this.cameraConnected = false;
            requestPermissionGroups(PermissionUtils.PermissionGroup.Camera);
        }
    }

    @Override
    public void onStop() {
        // Removes every registration made in onStart, so no callback reaches the view after it
        // stops.
        super.onStop();
        CaptureCamera2 camera2 = CaptureCamera2.SingletonHolder.instance;
        camera2.videoSizesCallbacks.remove(this);
        MediaMountReceiver.listeners.remove(this);
        AccountHelper.INSTANCE.listeners.remove(this);
    }

    @Override
    public void onDenied(Collection<String> denied) {
        // Looks for any denied permission whose name contains "camera", ignoring case. For
        // example, android.permission.CAMERA matches, so cameraConnected becomes true and the
        // recording rows are rebuilt disabled.
        String deniedCamera = null;
        for (String value : denied) {
            String currValue = value;
            boolean contains = kotlin.text.StringsKt.contains(currValue, "camera", true);
            if (contains) {
                deniedCamera = currValue;
            }
        }

        if (deniedCamera != null) {
            this.cameraConnected = true;
            refreshRecordingList(null);
        }
    }

}
