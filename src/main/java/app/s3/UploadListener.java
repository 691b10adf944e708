/*
 * Listener contract held in CloudUploader.listener. In the shown code, ProgressNotifier is its
 * caller for onProgress, passing an overall percent and a byte count.
 */
package app.s3;

import com.melvofen.android.upload.CloudUploader.FailureInfo;

/**
 * Receives upload lifecycle, progress and failure events.
 */
public interface UploadListener {
    void onStart();

    void onResume();

    void onPause();

    void onProgress(final int percent, long bytes);

    /**
     * Reports progress for a single part, named by part_id, apart from the overall onProgress.
     */
    void onPartProgress(final int part_id, final int percent, long bytes);

    void onComplete();

    void onFailure(Throwable t, FailureInfo info, String projectId);

    void onCancel();
}
