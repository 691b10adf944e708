/*
 * Reacts to taps on the capture screen's left panel as a one-argument Kotlin function that
 * receives the tapped PanelItem and always returns Unit. The branch is picked by the item's
 * ordinal. Ordinal 0 handles multi-camera and 1 handles screencast; each sets the adapter's
 * screencast flag, then shows either an onboarding sheet or the screencast dialog. Ordinal 2
 * toggles the countdown timer, and 3 asks the capture manager to switch. Onboarding fragments are
 * cached on the fragment's navigator between taps, so repeated taps reuse one instance per mode.
 */
package app.capture;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.login.AccountHelper;
import app.api.callback.PushAnalyticsRecordAltCallback;
import app.api.callback.MelvofenCloudApiHelper;
import app.dialog.CountDownTimerDialog;
import app.capture.internal.ErrorEventPoster;
import app.capture.model.CaptureControlAction;
import app.capture.status.EventType;
import app.onboarding.McOnboardingFragment;
import app.onboarding.UserViewModel;
import app.capture.panel.LeftPanelAdapter;
import app.capture.panel.PanelItem;
import app.devicestate.DeviceStateStore;
import app.capture.timer.CaptureTimerController;
import app.screencast.ScreencastController;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.capture.multitrack.CaptureManager;
import com.melvofen.android.db.greendao.UserDbEntity;
import com.melvofen.android.utils.DeviceAnalyticsData;
import com.melvofen.android.utils.DeviceTelemetry;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Handles taps on the items of the capture screen's left panel.
 */
public final class PanelItemClickHandler extends Lambda<Unit> implements Function1<PanelItem, Unit> {
    /**
     * The capture fragment every branch reads its collaborators from: adapter, navigator, timer
     * controller and capture manager.
     */
    public final CaptureFragment fragment;

    public PanelItemClickHandler(CaptureFragment captureFragment) {
        // Arity 1 for the Lambda base, matching Function1.
        super(1);
        this.fragment = captureFragment;
    }

    @Override
    public Unit invoke(PanelItem it) {
        CaptureFragment fragment = this.fragment;
        // The mapping relies on the declaration order of the PanelItem constants, so reordering
        // them changes which action each item runs. Ordinals above 3 reach the default case and do
        // nothing.
        switch (it.ordinal()) {
            case 0: {
                // Multi-camera: report the tap, then show the onboarding once per user
                DeviceAnalyticsData deviceData = DeviceTelemetry.collectDeviceStatus();
                Boolean robotConnected = DeviceStateStore.getInstance().connected.getValue();
                // The LiveData holds null until a state has been posted. Null is treated as
                // disconnected, so the event carries "0" instead of failing on unboxing.
                if (robotConnected == null) {
                    robotConnected = Boolean.FALSE;
                }
                String robotFlag = robotConnected ? "1" : "0";
                String token = AccountHelper.INSTANCE.getSession().getToken();
                // With no session token the analytics call is skipped, but the onboarding logic
                // below still runs.
                if (token != null) {
                    // The request is queued asynchronously. Its outcome goes to the callback and
                    // neither delays nor changes the UI path that follows.
                    MelvofenCloudApiHelper.INSTANCE.createApi(MelvofenCapture.getAppContext(), token)
                            .trackSlidesEvent("mcMultiCameraTap", deviceData.baseFirmware, deviceData.baseGen,
                                    deviceData.markersPaired, deviceData.primaryMarkerFw, "0", robotFlag)
                            .enqueue(new PushAnalyticsRecordAltCallback("mcMultiCameraTap"));
                }
                boolean loggedIn = AccountHelper.INSTANCE.isLoggedIn();
                LeftPanelAdapter adapter = fragment.leftPanelAdapter;
                // Set before any dialog opens, so the adapter reflects the chosen mode even when
                // only the screencast dialog is shown.
                adapter.isScreencast = false;
                UserDbEntity user = fragment.getProjectViewModel().getUser();
                // Onboarding shows only for logged-in users whose onboarding flag is unset or
                // whose user record is missing. For example, a logged-in user with a null record
                // gets onboarding, while a logged-out user always falls to the screencast dialog.
                if ((user == null || !user.getMcOnboardingOpened()) && loggedIn) {
                    ScreencastController navigator = fragment.onboardingNavigator;
                    FragmentManager supportFragmentManager = fragment.requireActivity().getSupportFragmentManager();
                    // Created on first use and kept on the navigator, so later taps reuse it. The
                    // capture fragment is set as its target so the sheet can hand results back.
                    if (navigator.multiCameraOnboarding == null) {
                        McOnboardingFragment onboarding = new McOnboardingFragment();
                        navigator.multiCameraOnboarding = onboarding;
                        onboarding.setTargetFragment(fragment, 0);
                    }
                    Bundle bundle = new Bundle();
                    // One fragment class serves both modes, and this argument selects
                    // multi-camera. The arguments are replaced on every show.
                    bundle.putBoolean("MCFragment:argScreencast", false);
                    McOnboardingFragment onboarding = (McOnboardingFragment) navigator.multiCameraOnboarding;
                    if (onboarding != null) {
                        onboarding.setArguments(bundle);
                    }
                    if (onboarding != null) {
                        onboarding.show(supportFragmentManager, McOnboardingFragment.TAG);
                    }
                } else {
                    // Already onboarded or logged out: the screencast dialog opens with the mode
                    // flag false.
                    fragment.onboardingNavigator.showScreencastDialog(fragment, false);
                }
                break;
            }
            case 1: {
                // Screencast: show the screencast onboarding once per user
                boolean loggedIn = AccountHelper.INSTANCE.isLoggedIn();
                LeftPanelAdapter adapter = fragment.leftPanelAdapter;
                // Same flow as case 0, but with the mode flag true, a separate onboarding flag and
                // cached instance, and no analytics event.
                adapter.isScreencast = true;
                UserDbEntity user = fragment.getProjectViewModel().getUser();
                if ((user == null || !user.getScreencastOnboardingOpened()) && loggedIn) {
                    ScreencastController navigator = fragment.onboardingNavigator;
                    FragmentManager supportFragmentManager = fragment.requireActivity().getSupportFragmentManager();
                    if (navigator.screencastOnboarding == null) {
                        McOnboardingFragment onboarding = new McOnboardingFragment();
                        navigator.screencastOnboarding = onboarding;
                        onboarding.setTargetFragment(fragment, 0);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("MCFragment:argScreencast", true);
                    McOnboardingFragment onboarding = (McOnboardingFragment) navigator.screencastOnboarding;
                    if (onboarding != null) {
                        onboarding.setArguments(bundle);
                    }
                    if (onboarding != null) {
                        onboarding.show(supportFragmentManager, McOnboardingFragment.TAG);
                    }
                } else {
                    fragment.onboardingNavigator.showScreencastDialog(fragment, true);
                }
                break;
            }
            case 2: {
                CaptureTimerController timerController = fragment.captureTimerCountdownManager;
                FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                // Works as a toggle. When the timer is hidden the picker dialog opens; when it is
                // showing, the tap hides it instead of opening another picker.
                if (!timerController.isVisible()) {
                    CountDownTimerDialog dialog = new CountDownTimerDialog();
                    // The controller itself receives the dialog's result.
                    dialog.setListener(timerController);
                    // Shown through the child fragment manager, so the dialog belongs to the
                    // capture fragment.
                    dialog.show(childFragmentManager, CountDownTimerDialog.TAG);
                } else {
                    timerController.setVisible(false);
                }
                break;
            }
            case 3: {
                // The field is cast to CaptureManager to reach its event queue.
                CaptureManager $this$postError$iv = (CaptureManager) fragment.captureManager;
                // The SWITCHING event is posted first with no extra data, then the SWITCH action
                // is queued with no payload.
                ErrorEventPoster.postError(EventType.SWITCHING, null, null, $this$postError$iv);
                $this$postError$iv.eventQueue.enqueue(CaptureControlAction.SWITCH, null);
                break;
            }
            default:
                break;
        }
        return Unit.INSTANCE;
    }
}
