package tasks;

import android.util.Log;

import com.melvofen.android.db.greendao.S3MetadataDbEntity;
import com.melvofen.android.upload.CloudUploader;
import com.melvofen.android.utils.Logger;

import app.s3.CompleteUploadTask;
import app.s3.UploadExecutor;

import java.io.File;

/**
 * Runs on the uploader's progressHandler once its part executor has terminated. If the upload is
 * still running (not paused, canceled or failed) and every part is stored, the upload moves to
 * UPLOADING (6) and the S3 completion is posted to workHandler.
 */
public final class ReleaseRunnable implements Runnable {
    public final UploadExecutor executor;

    public ReleaseRunnable(UploadExecutor executor) {
        this.executor = executor;
    }

    @Override
    public void run() {
        CloudUploader uploader = executor.owner;
        if (uploader.state != 5 || uploader.executor != executor) {
            return;
        }
        S3MetadataDbEntity metadata = uploader.project.getS3MetadataDbEntity();
        if (!uploader.hasMetadata(metadata)) {
            return;
        }
        File file = new File(uploader.project.getVideoDbEntity().getFullFileName());
        int storedParts;
        synchronized (metadata) {
            storedParts = metadata.getS3PartDbEntityList().size();
        }
        Logger.log(Log.DEBUG, "CloudUploader", "projectId: " + uploader.project.getId() + ". Part workers finished, parts: " + storedParts + "/" + uploader.computePartCount(file));
        if (storedParts == uploader.computePartCount(file)) {
            uploader.setState(6);
            uploader.workHandler.post(new CompleteUploadTask(uploader, metadata, 0));
        }
    }
}
