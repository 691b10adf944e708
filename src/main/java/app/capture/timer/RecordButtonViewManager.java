/*
 * Controls the capture screen's record and pause buttons. Record clicks go through
 * recordClickListener: in remote capture mode it only shows a no-recording dialog. Otherwise it
 * locks the screen orientation and then either asks the multi-camera manager for a start or stop
 * countdown when participants exist, or toggles capture directly. Pause requests split the same
 * way in togglePauseOrRequest and togglePause. Capture events arriving in onEvent set the buttons'
 * selection, enablement and visibility and report telemetry, while onEnabledChanged and PROTECTED
 * events replay one click when pendingStart is set and starting is allowed.
 */
package app.capture.timer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentManager;

import com.melvofen.android.CaptureMode;
import com.melvofen.android.R;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.capture.multitrack.CaptureManager;
import com.melvofen.android.capture.ui.CaptureActivity;
import com.melvofen.android.utils.DeviceTelemetry;
import com.melvofen.android.utils.Logger;
import com.melvofen.android.video.trim.EditProjectActivity;

import app.capture.CaptureFragment;
import app.capture.view.DimCaptureView;
import app.capture2.CaptureViewModel;
import app.capture2.EventSource;
import app.capture.model.CaptureControlAction;
import app.capture.status.EventType;
import app.device.monitor.DeviceEventHandler;
import app.dialog2.ConfirmDialogFragment;
import app.capture.internal.ErrorEventPoster;
import app.capture.event.CaptureEvent;
import app.events2.EventSubscriber;
import app.events2.StateListener;
import app.login.AccountHelper;
import app.capture3.RecordEvent;
import app.capture3.StudentState;
import androidx.preference.PreferenceManager;
import device.protocol.Marker;
import app.state.CaptureSettings;
import app.state.CaptureType;

import java.util.HashMap;
import java.util.List;

public final class RecordButtonViewManager implements EventSubscriber, StateListener, DeviceEventHandler.RecordStateListener {
    public final CaptureViewModel viewModel;
    public final CaptureFragment fragment;
    public final View recordButton;
    public final ImageButton pauseButton;
    public final DimCaptureView timerView;
    public final SharedPreferences prefs;
    /**
     * Read once at construction; decides whether the timer view appears on STARTED.
     */
    public final boolean multiTrackEnabled;
    public final View.OnClickListener recordClickListener;
    public EventSource captureManager;
    public final app.capture3.CaptureViewModel mcViewModel;
    public final CaptureDialogManager dialogManager;
    /**
     * Updated by onEnabledChanged; the event handlers that re-enable the record button read it.
     */
    public boolean startRecordingAllowed;
    /**
     * When set, the next moment starting is allowed (onEnabledChanged or a PROTECTED event) clears
     * it and performs one record click.
     */
    public boolean pendingStart;
    /**
     * Gates onRecordStateChanged; device record toggles are ignored until this is true.
     */
    public boolean ready;
    /**
     * Set when the capture screen's view is destroyed, cleared when it is created again.
     */
    public boolean released;

    public RecordButtonViewManager(CaptureFragment fragment, CaptureViewModel viewModel, app.capture3.CaptureViewModel mcViewModel, View recordButton, ImageButton pauseButton, DimCaptureView timerView, CaptureDialogManager dialogManager) {
        this.fragment = fragment;
        this.viewModel = viewModel;
        this.mcViewModel = mcViewModel;
        this.recordButton = recordButton;
        this.pauseButton = pauseButton;
        this.timerView = timerView;
        this.dialogManager = dialogManager;
        // Shared capture singleton; it is cast to CaptureManager wherever its capturing flag,
        // timer or event queue is used.
        this.captureManager = CaptureManager.InstanceHolder.instance;
        // Default shared preferences, read for the pause-button setting.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext());
        this.multiTrackEnabled = AccountHelper.INSTANCE.getSession().isDimCaptureEnabled();
        this.recordClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only clicks on the record button id act; any other view id is ignored.
                if (v.getId() == R.id.record_button) {
                    // In remote capture mode no recording starts here. The confirm dialog is built
                    // on first use and kept on the dialog manager for later clicks.
                    if (isRemoteCapture()) {
                        CaptureDialogManager dialogManager = RecordButtonViewManager.this.dialogManager;
                        ConfirmDialogFragment noRecordingDialog = dialogManager.noRecordingDialog;
                        if (noRecordingDialog == null) {
                            ConfirmDialogFragment.StringDescriptor title = new ConfirmDialogFragment.StringDescriptor(Integer.valueOf(R.string.title_no_recording_distance_audio_dialog), null);
                            ConfirmDialogFragment.StringDescriptor message = new ConfirmDialogFragment.StringDescriptor(Integer.valueOf(R.string.message_no_recording_distance_audio_dialog), null);
                            ConfirmDialogFragment.StringDescriptor positiveButton = new ConfirmDialogFragment.StringDescriptor(Integer.valueOf(R.string.ok), null);
                            ConfirmDialogFragment noRecDialog = new ConfirmDialogFragment();
                            Bundle confirmDialogArguments = new Bundle();
                            confirmDialogArguments.putInt(ConfirmDialogFragment.EXTRA_DIALOG_ID, 0);
                            confirmDialogArguments.putParcelable(ConfirmDialogFragment.EXTRA_TITLE, title);
                            confirmDialogArguments.putParcelable(ConfirmDialogFragment.EXTRA_MESSAGE, message);
                            confirmDialogArguments.putParcelable(ConfirmDialogFragment.EXTRA_NEGATIVE_BUTTON, (Parcelable) null);
                            confirmDialogArguments.putParcelable(ConfirmDialogFragment.EXTRA_POSITIVE_BUTTON, positiveButton);
                            confirmDialogArguments.putBoolean(ConfirmDialogFragment.EXTRA_CANCELABLE, false);
                            noRecDialog.setArguments(confirmDialogArguments);
                            dialogManager.noRecordingDialog = noRecDialog;
                        }
                        ConfirmDialogFragment nDialog = dialogManager.noRecordingDialog;
                        if (nDialog != null) {
                            // The dialog is shown only when it is not already added or visible, so
                            // repeated taps don't add a second copy of the same fragment.
                            if (!nDialog.isAdded()) {
                                ConfirmDialogFragment nDialog2 = dialogManager.noRecordingDialog;
                                if (nDialog2 != null) {
                                    if (!nDialog2.isVisible()) {
                                        ConfirmDialogFragment dialogFragment = dialogManager.noRecordingDialog;
                                        if (dialogFragment != null) {
                                            FragmentManager fragmentManager = dialogManager.fragmentManager;
                                            dialogFragment.showDialog(fragmentManager);
                                        }
                                    }
                                }
                            }
                        }
                        // Returns before any capture state or orientation is touched.
                        return;
                    }
                    CaptureType type = CaptureType.CAPTURE;
                    Context context = RecordButtonViewManager.this.fragment.requireContext();
                    // Records capture as the current mode and writes 1 under the landing-screen
                    // key before capture starts or stops.
                    CaptureSettings.mode = type;
                    SharedPreferences sharedPrefs = CaptureSettings.preferences;
                    sharedPrefs.edit().putInt(context.getString(R.string.landing_screen_pref_key), 1).apply();
                    Activity activity = (CaptureActivity) RecordButtonViewManager.this.fragment.getActivity();
                    CaptureManager manager = (CaptureManager) RecordButtonViewManager.this.captureManager;
                    int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    // Before starting, orientation is locked to the side the screen is on:
                    // ROTATION_0 or ROTATION_90 gives LANDSCAPE, and ROTATION_180 or ROTATION_270
                    // gives REVERSE_LANDSCAPE. For example, rotation 270 locks reverse landscape.
                    // When already capturing, the click stops capture and sensor landscape is
                    // requested.
                    if (!manager.capturing) {
                        WindowManager windowManager = activity.getWindowManager();
                        Display display = windowManager.getDefaultDisplay();
                        int rotation = display.getRotation();
                        if (rotation != Surface.ROTATION_90 && rotation != Surface.ROTATION_0) {
                            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        }
                    }
                    else {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    }
                    activity.setRequestedOrientation(orientation);
                    // With participants, the start or stop runs after the countdown in
                    // MultiCameraViewManager.onDismiss; without them, capture is toggled at once.
                    if (RecordButtonViewManager.this.mcViewModel.hasParticipants()) {
                        MultiCameraViewManager recordButtonManager = RecordButtonViewManager.this.fragment.captureStatusManager;
                        EventSource captureManager = RecordButtonViewManager.this.fragment.captureManager;
                        recordButtonManager.setState(((CaptureManager) captureManager).capturing ? CaptureAction.stop : CaptureAction.start);
                    } else {
                        Logger.log(3, "MELVOFEN!", "CM.toggleCapturing()");
                        if (manager.capturing) {
                            manager.stop();
                        } else {
                            manager.start();
                        }
                    }
                }
            }
        };

        // Starting is allowed until onEnabledChanged reports otherwise.
        this.startRecordingAllowed = true;
    }

    @Override
    public void onEnabledChanged(boolean startAllowed) {
        // Acts only on a change, so repeating the current value neither logs nor replays a pending
        // start.
        if (this.startRecordingAllowed != startAllowed) {
            this.startRecordingAllowed = startAllowed;
            StringBuilder sb = new StringBuilder();
            sb.append("CCF.onStartRecordingAbilityChanged(");
            sb.append(this.startRecordingAllowed);
            sb.append(')');
            Logger.log(3, "MELVOFEN!", sb.toString());

            // A selected button, set on STARTED, keeps its enablement; only the idle button
            // follows the new value.
            if (!this.recordButton.isSelected()) {
                // Remote capture keeps the button enabled so a click can still show the
                // no-recording dialog.
                boolean locallyStartAllowed = startRecordingAllowed || isRemoteCapture();
                if (this.recordButton.isEnabled() != locallyStartAllowed) {
                    this.recordButton.setEnabled(locallyStartAllowed);
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("CCF.onStartRecordingAbilityChanged(): recordButton.setEnabled(");
                    sb2.append(this.startRecordingAllowed);
                    sb2.append(')');
                    Logger.log(3, "MELVOFEN!", sb2.toString());
                }
            }

            // Replays the deferred click once starting is allowed, clearing the flag first so it
            // happens once.
            if (this.startRecordingAllowed && this.pendingStart) {
                this.pendingStart = false;
                this.recordButton.performClick();
            }
        }
    }

    public final Context getContext() {
        Context context = fragment.requireContext();
        return context;
    }

    /**
     * Both conditions must hold: the current device is recording and the audio configuration is
     * REMOTE.
     */
    public final boolean isRemoteCapture() {
        if (DeviceEventHandler.currentDevice.recording &&
                MelvofenCapture.getInstance().getAudioConfigManager().audioConfiguration == CaptureMode.REMOTE) {
            return true;
        }
        return false;
    }

    // Pause is offered only when enabled in settings and every participant supports it.
    public final boolean isPauseButtonVisible() {
        boolean visible = false;
        // The preference defaults to false, so pause stays hidden unless it is enabled. A null
        // participant list or null entries count as able to pause.
        if (prefs.getBoolean(this.fragment.getString(R.string.pause_btn_visible_pref_key), false)) {
            boolean allParticipantsCanPause;
            if (mcViewModel.hasParticipants()) {
                StudentState cannotPause = null;
                List<StudentState> students = mcViewModel.participants.getValue();
                if (students != null) {
                    for (StudentState student : students) {
                        if (student != null && !student.pauseAvailable) {
                            cannotPause = student;
                            break;
                        }
                    }
                }
                allParticipantsCanPause = cannotPause == null;
            } else {
                allParticipantsCanPause = true;
            }
            visible = allParticipantsCanPause;
        }
        return visible;
    }

    /**
     * With participants, the request goes through a countdown, and the pause or resume itself runs
     * from MultiCameraViewManager.onDismiss via togglePause. Without participants, togglePause
     * runs now.
     */
    public final void togglePauseOrRequest() {
        if (mcViewModel.hasParticipants()) {
            CaptureFragment f = this.fragment;
            // true while the timer runs, so the request is a pause; false means the timer is
            // paused, so the request is a resume.
            boolean state = !((CaptureManager) this.captureManager).recordingTimer.paused;

            MultiCameraViewManager m = f.captureStatusManager;
            m.setState(state ? CaptureAction.pause : CaptureAction.resume);

            long now = MelvofenCapture.getInstance().getTimeProvider().currentTimeMillis();
            // Synced time in seconds; for example, 12,345 ms gives 12.345.
            double dNow = (double) now / (double) 1000;

            RecordEvent ev = state ? new RecordEvent("pause", dNow) : new RecordEvent("continue", dNow);
            // The event is logged at request time, before the countdown ends.
            f.recordEvents.add(ev);
        } else {
            togglePause();
        }
    }

    public final void togglePause() {
        // The button stays disabled until the PAUSED or RESUMED handler in onEvent re-enables it,
        // so taps on it do nothing meanwhile.
        this.pauseButton.setEnabled(false);
        boolean hasParticipants = this.mcViewModel.hasParticipants();
        CaptureManager manager = (CaptureManager) this.captureManager;
        Logger.log(3, "MELVOFEN!", "CM.togglePause");
        // The paused flag is flipped here before the control action is queued, so the next call
        // reads the new state even before the queue runs.
        if (manager.recordingTimer.paused) {
            manager.recordingTimer.paused = false;
            Logger.log(3, "MELVOFEN!", "CM.resume()");
            ErrorEventPoster.postError(EventType.RESUMING, null, null, manager);
            // RESUME carries whether participants exist; PAUSE carries null.
            manager.eventQueue.enqueue(CaptureControlAction.RESUME, hasParticipants);
        } else {
            manager.recordingTimer.paused = true;
            Logger.log(3, "MELVOFEN!", "CM.pause()");
            ErrorEventPoster.postError(EventType.PAUSING, null, null, manager);
            manager.eventQueue.enqueue(CaptureControlAction.PAUSE, null);
        }
    }

    @Override
    public EventType[] getSubscribedEventTypes() {
        // Event types this subscriber lists; onEvent handles these and passes anything else to its
        // default branch.
        return new EventType[]{EventType.STARTING,
                EventType.STOPPING,
                EventType.SWITCHING,
                EventType.INITIALIZED,
                EventType.STARTED,
                EventType.STOPPED,
                EventType.SWITCHED,
                EventType.PROTECTED,
                EventType.ERROR,
                EventType.LOW_BATTERY,
                EventType.LOW_BATTERY_STOP,
                EventType.RESUMED,
                EventType.PAUSED};
    }

    @Override
    public void onRecordStateChanged(boolean isRecording) {
        // While capturing with pause shown, a device record toggle pauses or resumes; otherwise it
        // acts like a record-button click.
        if (ready) {
            if (isPauseButtonVisible() && ((CaptureManager) this.captureManager).capturing) {
                this.togglePauseOrRequest();
            } else this.recordButton.performClick();
        }
    }

    @Override
    public void onEvent(CaptureEvent event) {

        EventType type = (EventType) event.type;
        // Events with a null type are ignored.
        if (type != null) {
            switch (type) {
                case STARTING:
                case STOPPING:
                case SWITCHING:
                    // disable button
                    this.recordButton.setEnabled(false);
                    this.pauseButton.setVisibility(View.GONE);
                    break;
                case STARTED: {
                    this.viewModel.startUploadIfEligible();
                    // Selected marks the button as recording, so onEnabledChanged leaves its
                    // enablement alone.
                    this.recordButton.setSelected(true);
                    this.recordButton.setEnabled(startRecordingAllowed);
                    this.pauseButton.setVisibility(isPauseButtonVisible() ? View.VISIBLE : View.GONE);
                    this.timerView.setVisibility(multiTrackEnabled ? View.VISIBLE : View.GONE);

                    DeviceTelemetry.reportRobotEvent("recordStart", false, "No current project");

                    List<StudentState> students = mcViewModel.participants.getValue();
                    Integer numStudents = students != null ?
                            students.size() :
                            0;
                    // Multi-camera telemetry is sent only with at least one participant and counts
                    // participants plus one; for example, two participants report "3".
                    if (numStudents != null && numStudents != 0) {
                        DeviceTelemetry.reportRobotStatus("mcRecordStart", String.valueOf(numStudents + 1), false);
                    }
                    break;
                }
                case STOPPED:
                    // Pairs with startUploadIfEligible on STARTED.
                    this.viewModel.stopUploadIfStarted();
                    this.recordButton.setSelected(false);
                    this.recordButton.setEnabled(startRecordingAllowed);
                    this.pauseButton.setVisibility(View.GONE);
                    // Resets the icon so the next recording begins showing pause rather than
                    // resume.
                    this.pauseButton.setImageResource(R.drawable.btn_pause);
                    this.timerView.setVisibility(View.GONE);
                    break;
                case PROTECTED: {
                    // A refused start or stop gives the button back (STARTING/STOPPING disabled it).
                    this.recordButton.setEnabled(startRecordingAllowed);
                    // A pending start is replayed here as well, once the refused request has given
                    // the button back.
                    if (startRecordingAllowed && this.pendingStart) {
                        this.pendingStart = false;
                        this.recordButton.performClick();
                    }
                }
                    break;
                case INITIALIZED:
                case ERROR:
                    this.recordButton.setSelected(false);
                    // The button is enabled in remote capture too, so a click reaches the
                    // no-recording dialog.
                    this.recordButton.setEnabled(startRecordingAllowed || isRemoteCapture());
                    this.pauseButton.setVisibility(View.GONE);
                    this.timerView.setVisibility(View.GONE);
                    break;
                case LOW_BATTERY_STOP:
                    EditProjectActivity.isLowBattery = true;
                    break;
                case SWITCHED:
                    this.recordButton.setEnabled(startRecordingAllowed);
                    this.timerView.setVisibility(View.GONE);
                    break;
                case LOW_BATTERY: {
                    CaptureDialogManager dialogManager = this.dialogManager;
                    Context context = getContext();
                    EventType eventType = (EventType) event.type;
                    AlertDialog dialog = dialogManager.dialog;
                    // A new alert is built only when none is showing, so repeated LOW_BATTERY
                    // events don't stack alerts; the builder's show() both creates and displays
                    // it.
                    if ((dialog == null || !dialog.isShowing()) && eventType == EventType.LOW_BATTERY) {
                        dialogManager.dialog = new AlertDialog.Builder(context)
                                .setTitle(R.string.low_battery_no_start)
                                .setPositiveButton(R.string.ok, NoOpClickListener.INSTANCE)
                                .show();
                    }
                    break;
                }
                case PAUSED: {
                    // Shows the resume icon and re-enables the button that togglePause disabled.
                    this.pauseButton.setImageResource(R.drawable.btn_resume);
                    this.pauseButton.setEnabled(true);
                    break;
                }
                case RESUMED: {
                    // Switches back to the pause icon; the button is re-enabled after telemetry,
                    // as in PAUSED.
                    this.pauseButton.setImageResource(R.drawable.btn_pause);

                    DeviceTelemetry.reportRobotEvent("recordResume", false, "No current project");

                    List<StudentState> students = mcViewModel.participants.getValue();
                    Integer numStudents = students != null ?
                            students.size() :
                            0;
                    if (numStudents != null && numStudents != 0) {
                        // Uses the same participants-plus-one count as on STARTED.
                        DeviceTelemetry.reportRobotStatus("mcRecordResume", String.valueOf(numStudents + 1), false);
                    }
                    this.pauseButton.setEnabled(true);
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onStatesChanged(HashMap<Marker, Integer> levelMap) {
        // Device level changes are not used by the record button.
    }
}
