/*
 * Holds the dialog state that the capture screen's managers share. This is the capture fragment's
 * child fragment manager for showing dialog fragments, the current low-battery alert, the
 * no-recording confirm dialog built on first use, and a fixed 5000 ms timeout.
 */
package app.capture.timer;

import android.app.AlertDialog;

import androidx.fragment.app.FragmentManager;

import app.capture.CaptureFragment;
import app.databinding.CaptureFragmentHost;
import app.dialog2.ConfirmDialogFragment;

public final class CaptureDialogManager {
    public final FragmentManager fragmentManager;
    public AlertDialog dialog;
    public ConfirmDialogFragment noRecordingDialog;
    public final CaptureFragmentHost host;
    public final CaptureFragment fragment;
    public final long timeoutMs;

    public CaptureDialogManager(CaptureFragmentHost host, CaptureFragment fragment) {
        this.host = host;
        this.fragment = fragment;
        this.timeoutMs = 5000L;
        this.fragmentManager = fragment.getChildFragmentManager();
    }
}
