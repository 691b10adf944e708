package recording;

import com.melvofen.android.MelvofenCapture;

import app.capture3.TimeSource;

/**
 * Recording states carried as event data.
 */
public final class RecordingStatus {

    private RecordingStatus() {
    }

    /**
     * Data of a STOPPED event: the recorded file (null when none was produced), the stop time on
     * the same clock as the STARTED time, and whether a new part starts right away (file size
     * limit reached).
     */
    public static final class Stopped {
        public final String path;
        public final long stoppingTime;
        public final boolean isRestarting;

        public Stopped(String path, boolean isRestarting) {
            this.path = path;
            this.isRestarting = isRestarting;
            TimeSource timeProvider = MelvofenCapture.getInstance().getTimeProvider();
            this.stoppingTime = timeProvider != null && timeProvider.isInitialized()
                    ? timeProvider.currentTimeMillis()
                    : System.currentTimeMillis();
        }
    }
}
