/*
 * PopupWindow that closes itself after a delay. Every show method first requires canShow, sets
 * delay, calls the matching PopupWindow show, then posts dismissTask on a main-looper Handler.
 * Calls made while the popup is already showing, or with no content view, are ignored.
 */
package app.popup;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.melvofen.android.R;

import java.util.concurrent.TimeUnit;

public class AutoDismissPopup extends PopupWindow {

    public static final long defaultDelay = TimeUnit.SECONDS.toMillis(5);
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reset to defaultDelay by every show except showAtLocationWithDelay, so a custom delay lasts
     * for that one show only.
     */
    public long delay = defaultDelay;

    public final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            AutoDismissPopup.this.dismiss();
        }
    };

    public final boolean canShow() {
        return !isShowing() && getContentView() != null;
    }

    public void scheduleDismiss() {
        // Removing the pending task first restarts the countdown instead of leaving two dismissals
        // queued.
        handler.removeCallbacks(dismissTask);
        handler.postDelayed(dismissTask, delay);
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (canShow()) {
            delay = defaultDelay;
            super.showAsDropDown(anchor);
            scheduleDismiss();
        }
    }

    public AutoDismissPopup(View contentView, int width, int height) {
        super(contentView, width, height);
        setAnimationStyle(R.style.MelvofenPopupAnimationStyle);
    }

    public void showAtLocationWithDelay(View parent, long delayMillis) {
        if (canShow()) {
            delay = delayMillis;
            // The popup is always centred at offset 0,0; e.g. a delay of 2000 keeps it up for two
            // seconds rather than the default 5000 ms.
            super.showAtLocation(parent, Gravity.CENTER, 0, 0);
            scheduleDismiss();
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (canShow()) {
            delay = defaultDelay;
            super.showAtLocation(parent, gravity, x, y);
            scheduleDismiss();
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (canShow()) {
            delay = defaultDelay;
            super.showAsDropDown(anchor, xoff, yoff);
            scheduleDismiss();
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        if (canShow()) {
            delay = defaultDelay;
            super.showAsDropDown(anchor, xoff, yoff, gravity);
            scheduleDismiss();
        }
    }
}
