package app.camera;

import android.hardware.camera2.CameraCharacteristics;

import com.melvofen.android.utils.ThreadUtils;

/**
 * Small checks for camera characteristics, threads and indexes.
 */
public final class CameraCharacteristicsUtils {

    private CameraCharacteristicsUtils() {
    }

    public static boolean isFrontCamera(CameraCharacteristics characteristics) {
        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
        return facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
    }

    /**
     * True when the int array under key contains mode.
     */
    public static boolean isModeAvailable(CameraCharacteristics characteristics,
            CameraCharacteristics.Key<int[]> key, int mode) {
        int[] modes = characteristics.get(key);
        if (modes == null) {
            return false;
        }
        for (int available : modes) {
            if (available == mode) {
                return true;
            }
        }
        return false;
    }

    /**
     * Throws IllegalStateException unless the caller runs on the main thread (mainThread true) or
     * off it (mainThread false).
     */
    public static void checkMainThread(boolean mainThread) {
        if (ThreadUtils.isMainThread() != mainThread) {
            throw new IllegalStateException(mainThread
                    ? "Must be called on the main thread"
                    : "Must not be called on the main thread");
        }
    }

    /**
     * Reports an index that overflowed int while counting.
     */
    public static void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }
}
