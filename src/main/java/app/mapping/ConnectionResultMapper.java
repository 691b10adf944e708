package app.mapping;

import com.melvofen.android.R;

/**
 * Helpers for small enumerations kept as plain ints. Such a value is its position plus one, so 0
 * stands for "no value": 1 is the first entry, 2 the second and so on.
 */
public final class ConnectionResultMapper {

    private static final String[] UPLOAD_STATE_NAMES = {
            "NEW", "INITIATE_UPLOAD", "INTENT", "UPLOADING_START", "UPLOADING_RESUME", "UPLOADING",
            "COMPLETED", "CANCELLED", "PAUSED", "FAILED"
    };

    /** Number of link bootloader command results; 0 to 2 are normal, the rest command errors. */
    private static final int COMMAND_RESULT_COUNT = 8;

    private ConnectionResultMapper() {
    }

    /**
     * Position of value, counted from 0. Throws NullPointerException for 0, the "no value" int.
     */
    public static int ordinal(int value) {
        if (value == 0) {
            throw new NullPointerException("No enum value");
        }
        return value - 1;
    }

    /**
     * The settings filter types in preference order: all, stream, record.
     */
    public static int[] settingsUiTypeValues() {
        return new int[]{1, 2, 3};
    }

    /**
     * Text for the link row: 1 wireless but not connected, 2 FP mode, 3 PP mode, 4 any other.
     */
    public static int getLinkStateLabelRes(int linkState) {
        switch (ordinal(linkState)) {
            case 0:
                return R.string.link_state_not_connected;
            case 1:
                return R.string.link_state_fp_mode;
            case 2:
                return R.string.link_state_pp_mode;
            default:
                return R.string.link_state_connected;
        }
    }

    /**
     * Name of a CloudUploader state (1 NEW to 10 FAILED), for logs.
     */
    public static String toStateName(int state) {
        return state >= 1 && state <= UPLOAD_STATE_NAMES.length ? UPLOAD_STATE_NAMES[state - 1] : "null";
    }

    /**
     * All link bootloader command results as ints (1 to COMMAND_RESULT_COUNT).
     */
    public static int[] commandResultValues() {
        int[] values = new int[COMMAND_RESULT_COUNT];
        for (int i = 0; i < values.length; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
