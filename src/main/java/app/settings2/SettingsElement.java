/*
 * Each setting row, paired with the string resource SettingsAdapter shows as its title and a
 * layoutType that picks the row kind.
 */
package app.settings2;

import com.melvofen.android.R;

public enum SettingsElement {
    BASE_PORT_CONFIG(R.string.base_port_configuration_pref_title, 1),
    MELVOFEN_LINK(R.string.melvofen_link_pref_title, 1),
    MAX_MARKER_SENSITIVITY(R.string.markers_max_sensitivity, 2),
    VIDEO_QUALITY(R.string.video_quality_pref_title, 1),
    MAX_REC_TIME(R.string.max_recording_time_pref_title, 1),
    STORAGE_SELECTION(R.string.storage_selection_pref_title, 1),
    DIM_WHILE_RECORDING(R.string.dim_recording_pref_title, 2),
    AUTO_UPLOAD(R.string.auto_upload_pref_title, 2),
    STORAGE_SAVER(R.string.storage_saver_pref_title, 2),
    UPLOAD_OVER_CELLULAR(R.string.upload_over_cellular_pref_title, 2),
    MULTICAMERA(R.string.multicamera, 2),
    SCREENCAST(R.string.screencast, 2),
    COUNTDOWN_TIMER(R.string.countdown_timer_pref_title, 2),
    SWITCH_CAMERA(R.string.switch_camera_pref_title, 2),
    ADVANCED_SETTINGS(R.string.advanced_settings_pref_title, 1);

    public final int titleRes;
    /**
     * Only 1 and 2 occur. SettingsAdapter passes the value through ConnectionResultMapper.ordinal
     * to get the view type, where 0 means an ordinary row and anything else a switch row.
     */
    public final int layoutType;

    private SettingsElement(int titleRes, int layoutType) {
        this.titleRes = titleRes;
        this.layoutType = layoutType;
    }
}
