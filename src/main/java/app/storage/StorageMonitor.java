package app.storage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import camera.video.VideoRecordingUtils;
import com.melvofen.android.utils.StorageUtils;

/**
 * Watches free space while recording. CaptureManager sets monitoring and posts message 1; each
 * check repeats every 2 s until space runs low, then the callback is told once.
 */
public final class StorageMonitor {
    public static final int MSG_CHECK = 1;
    public static final long CHECK_INTERVAL_MS = 2000L;

    public interface StorageCallback {
        void onLowStorage();
    }

    public final Context context;
    public volatile boolean monitoring = false;
    public StorageCallback callback;
    public final Handler handler;

    public StorageMonitor(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_CHECK) {
                    check();
                }
            }
        };
    }

    final void check() {
        if (!monitoring) {
            return;
        }
        boolean low;
        try {
            low = isLowStorage(context);
        } catch (Exception e) {
            // The storage went away, which ends recording the same way.
            low = true;
        }
        if (low) {
            monitoring = false;
            if (callback != null) {
                callback.onLowStorage();
            }
        } else {
            handler.sendEmptyMessageDelayed(MSG_CHECK, CHECK_INTERVAL_MS);
        }
    }

    /**
     * True when the selected storage has no space left beyond the 100 MB reserve.
     */
    public static boolean isLowStorage(Context context) {
        return VideoRecordingUtils.availableStorageBytes(context) <= 0L;
    }

    /**
     * True when bytes fit on the selected storage beyond the 100 MB reserve.
     */
    public static boolean hasEnoughSpace(Context context, long bytes) {
        return VideoRecordingUtils.availableStorageBytes(context) > bytes;
    }

    /**
     * True when no writable storage is available for recording.
     */
    public static boolean isUnsupported(Context context) {
        return StorageUtils.getWritableStorages(context).isEmpty();
    }
}
