package app.s3;

import com.melvofen.android.upload.CloudUploader;

/**
 * Holds one progress snapshot, as a percent and a byte count, and forwards it to the uploader's
 * listener when run. Its use as a Runnable lets it be queued to run later on another thread.
 */
public final class ProgressNotifier implements Runnable {

    public final long bytes;
    public final int percent;
    public final CloudUploader manager;

    public ProgressNotifier(CloudUploader manager, int percent, long bytes) {
        this.manager = manager;
        this.percent = percent;
        this.bytes = bytes;
    }

    @Override
    public final void run() {
        // The listener is read at run time, so whichever listener is set when the task runs
        // receives the update.
        UploadListener uploadListener = manager.listener;
        uploadListener.onProgress(percent, bytes);
    }
}
