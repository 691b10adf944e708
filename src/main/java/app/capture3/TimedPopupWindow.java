/*
 * Extends PopupWindow so that every show path records a display duration and then calls
 * scheduleAutoDismiss, with dismiss cancelling any pending timeout job. Only showForDuration takes
 * a caller-chosen duration; the overridden show methods reset it to five seconds. A show request
 * is ignored while the window is already showing or has no content view.
 */
package app.capture3;

import android.view.View;
import android.widget.PopupWindow;

import kotlinx.coroutines.Job;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.TimeUnit;

public class TimedPopupWindow extends PopupWindow {

    /**
     * Read by scheduleAutoDismiss implementations; it is set before every scheduling call.
     */
    public long durationMillis = DEFAULT_DURATION_MILLIS;
    public Job timeoutJob;

    /**
     * Makes repeated show calls no-ops instead of re-showing an open window.
     */
    public final boolean getCanShow() {
        if (isShowing() || getContentView() == null) {
            return false;
        }
        return true;
    }

    /**
     * Calls super.showAtLocation directly, because this class's showAtLocation override would
     * overwrite the chosen duration with the default.
     */
    public final void showForDuration(View view, long duration) {
        if (getCanShow()) {
            durationMillis = duration;
            // Gravity 17 is Gravity.CENTER, with no offset.
            super.showAtLocation(view, 17, 0, 0);
            scheduleAutoDismiss();
        }
    }

    public void scheduleAutoDismiss() {
        // The base implementation always throws.
        throw null;
    }

    @Override // android.widget.PopupWindow
    public void dismiss() {
        // The timeout job is cancelled first, so a pending auto-dismiss cannot fire later against
        // a window that was closed or shown again.
        Job job = timeoutJob;
        if (job != null) {
            job.cancel(null);
        }
        super.dismiss();
    }

    /**
     * This and the other show overrides all apply DEFAULT_DURATION_MILLIS, whatever duration was
     * used before.
     */
    @Override // android.widget.PopupWindow
    public void showAsDropDown(View anchor) {
        Intrinsics.checkNotNullParameter(anchor, "anchor");
        long j = DEFAULT_DURATION_MILLIS;
        if (getCanShow()) {
            durationMillis = j;
            super.showAsDropDown(anchor);
            scheduleAutoDismiss();
        }
    }

    @Override // android.widget.PopupWindow
    public void showAtLocation(View parent, int gravity, int x, int y) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        long j = DEFAULT_DURATION_MILLIS;
        if (getCanShow()) {
            durationMillis = j;
            super.showAtLocation(parent, gravity, x, y);
            scheduleAutoDismiss();
        }
    }

    public TimedPopupWindow(View view, int width, int height) {
        // The view argument becomes the content view. With no content view, getCanShow stays false
        // until setContentView is called.
        super(view, width, height);
    }
    @Override // android.widget.PopupWindow
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        Intrinsics.checkNotNullParameter(anchor, "anchor");
        long defaultDuration = DEFAULT_DURATION_MILLIS;
        if (getCanShow()) {
            durationMillis = defaultDuration;
            super.showAsDropDown(anchor, xoff, yoff);
            scheduleAutoDismiss();
        }
    }

    @Override // android.widget.PopupWindow
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        Intrinsics.checkNotNullParameter(anchor, "anchor");
        long defaultDuration = DEFAULT_DURATION_MILLIS;
        if (getCanShow()) {
            durationMillis = defaultDuration;
            super.showAsDropDown(anchor, xoff, yoff, gravity);
            scheduleAutoDismiss();
        }
    }

    /**
     * TimeUnit converts 5 seconds to 5000 milliseconds.
     */
    public static final long DEFAULT_DURATION_MILLIS = TimeUnit.SECONDS.toMillis(5L);

}
