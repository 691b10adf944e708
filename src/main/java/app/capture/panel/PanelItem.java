package app.capture.panel;

import com.melvofen.android.R;

/**
 * The items of the capture screen's left panel. PanelItemClickHandler dispatches on the ordinal,
 * so the order is fixed: 0 multi-camera, 1 screencast, 2 countdown timer, 3 switch camera.
 */
public enum PanelItem {
    MULTI_CAMERA(R.string.multicamera),
    SCREENCAST(R.string.screencast),
    TIMER(R.string.countdown_timer_pref_title),
    SWITCH_CAMERA(R.string.switch_camera_pref_title);

    public final int titleRes;

    PanelItem(int titleRes) {
        this.titleRes = titleRes;
    }
}
