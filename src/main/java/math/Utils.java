package math;

/**
 * Small numeric helpers.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * value kept within min..max, e.g. a zoom of 7 with bounds 1 and 4 gives 4.
     */
    public static float interpolate(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }
}
