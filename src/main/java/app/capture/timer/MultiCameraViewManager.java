/*
 * Runs a timed countdown before a start, stop, pause or resume in a session with participants.
 * setState stores the pending action, blocks touches on the activity and shows the countdown popup
 * titled for that action. If the popup is showing, it calls onFinished at once, which sends the
 * session manager a synchronized time at which the action takes effect. When the popup is
 * dismissed, onDismiss restores touches, performs the stored action locally and clears it. The
 * state field links these steps, so it must be set before the popup is shown.
 */
package app.capture.timer;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.melvofen.android.R;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.capture.multitrack.CaptureManager;
import com.melvofen.android.utils.DeviceTelemetry;

import app.capture.CaptureFragment;
import app.capture2.EventSource;
import app.databinding.CaptureFragmentHost;
import kotlin.NoWhenBranchMatchedException;
import app.capture3.CountdownPopupWindow;
import app.capture3.MCSessionManager;
import app.capture3.CaptureViewModel;
import app.capture3.StudentState;
import app.capture3.TimeSource;

import java.util.List;

public final class MultiCameraViewManager implements CountdownPopupWindow.CountdownDismissListener, PopupWindow.OnDismissListener {

    public final CountdownPopupWindow countdown;
    /**
     * Pending action; null means none. onDismiss clears it after acting, so a later dismiss or
     * finish callback does nothing.
     */
    public CaptureAction state;
    /**
     * Countdown length in milliseconds. It is both the popup's duration and the offset added to
     * the synced clock, so the remote start time matches the end of the local countdown.
     */
    public final long delayMs = 3000L;

    public final CaptureViewModel viewModel;
    public final CaptureFragmentHost binding;
    public final CaptureFragment fragment;
    public final EventSource captureManager;

    public MultiCameraViewManager(CaptureFragment fragment,
                         CaptureFragmentHost binding,
                         CaptureViewModel viewModel) {
        this.fragment = fragment;
        this.binding = binding;
        this.viewModel = viewModel;
        this.captureManager = CaptureManager.InstanceHolder.instance;
        countdown = new CountdownPopupWindow(fragment.requireActivity());
        // This object is both the finish listener and the dismiss listener, so the onFinished call
        // in setState and the dismiss handling both land here.
        countdown.listener = this;
        countdown.setOnDismissListener(this);
    }

    // Method to set the state
    public final void setState(CaptureAction state) {
        this.state = state;
        // Block touches on the activity while counting down.
        Activity activity = fragment.requireActivity();
        Window window = activity.getWindow();
        if (window != null) {
            // Touches stay blocked until onDismiss clears the same flag, so no other control
            // responds during the countdown.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        int titleResId;
        // state must be non-null, because switching on a null enum throws NullPointerException
        // before any title is chosen.
        switch (state) {
            case start:
                titleResId = R.string.mc_fragment_recording_will_start_in;
                break;
            case stop:
                titleResId = R.string.mc_fragment_recording_will_stop_in;
                break;
            case pause:
                titleResId = R.string.mc_fragment_recording_will_pause_in;
                break;
            case resume:
                titleResId = R.string.mc_fragment_recording_will_resume_in;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        CountdownPopupWindow popup = countdown;
        ConstraintLayout anchor = binding.rootLayout;
        long delay = delayMs;
        popup.titleView.setText(titleResId);
        // The counter is set to the full delay before showing, so the popup opens at 3000 ms.
        popup.updateCounter(delay);
        popup.showForDuration(anchor, delay);
        // The session update goes out only if the popup actually came up; the listener is this
        // object, so this calls onFinished.
        if (popup.isShowing()) {
            CountdownPopupWindow.CountdownDismissListener listener = popup.listener;
            if (listener != null) {
                listener.onFinished();
            }
        }
    }

    // Dismiss listener implementation
    @Override
    public void onDismiss() {
        // Re-enable touches on the activity.
        Activity activity = fragment.requireActivity();
        Window window = activity.getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        if (state != null) {
            switch (state) {
                case start:
                    ((CaptureManager) captureManager).start();
                    break;
                case stop:
                    ((CaptureManager) captureManager).stop();
                    // Report session end stats for multicamera
                    if (viewModel.mcController != null) {
                        List<StudentState> participants = viewModel.participants.getValue();
                        // The reported count is participants plus one; for example, two
                        // participants give "3" and a null list gives "1".
                        String numStudents = String.valueOf((participants != null ?
                                                             participants.size() :
                                                             0) + 1);
                        DeviceTelemetry.reportRobotEvent("mcEndSession", false,
                                                         numStudents);
                    }
                    break;
                case pause:
                case resume:
                    // Both pause and resume call togglePause, which flips the recording timer's
                    // paused flag, so the direction comes from the timer rather than from the
                    // action.
                    RecordButtonViewManager recordManager = fragment.captureRecordBtnViewManager;
                    recordManager.togglePause();
                    break;
            }
            this.state = null;
        }
    }

    // Finished listener implementation
    @Override
    public void onFinished() {
        TimeSource timeSource = MelvofenCapture.getInstance().getTimeProvider();
        CaptureAction state = this.state;
        if (state != null) {
            boolean record = true;
            if (timeSource.isInitialized()) {
                // Start time is the synced clock plus the countdown; for example, a reading of
                // 10,000 ms gives 13,000 ms, sent as 13.0 seconds.
                long startAt = timeSource.currentTimeMillis() + delayMs;
                MCSessionManager mcSessionManager = viewModel.mcController;
                if (mcSessionManager != null) {
                    // record is false for stop and pause and stays true for start and resume.
                    if (state == CaptureAction.stop || state == CaptureAction.pause) {
                        record = false;
                    }
                    Double startAtSeconds = (double) startAt / 1000;
                    mcSessionManager.updateSession(null, record, startAtSeconds);
                }
            } else if (fragment.getView() != null) {
                // LENGTH_INDEFINITE keeps the message up until the Ok action dismisses it.
                final Snackbar snackbar = Snackbar.make(fragment.requireView(),
                                                     "Failed to sync time. Please check you internet connection.",
                                                     Snackbar.LENGTH_INDEFINITE);
                SnackbarDismissListener dismissListener = new SnackbarDismissListener(snackbar);
                snackbar.setAction("Ok", dismissListener);
                snackbar.show();
            }
        }
    }

    public static final class SnackbarDismissListener implements View.OnClickListener {
        public final Snackbar snackbar;

        public SnackbarDismissListener(Snackbar snackbar) {
            this.snackbar = snackbar;
        }

        @Override
        public final void onClick(View view) {
            this.snackbar.dismiss();
        }
    }

}
