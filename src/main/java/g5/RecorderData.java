package g5;

import com.amazonaws.AmazonClientException;
import com.melvofen.android.db.greendao.S3MetadataDbEntity;
import com.melvofen.android.upload.CloudUploader;
import com.melvofen.android.utils.Logger;

import app.s3.FailureNotifier;
import app.s3.UploadCallbackTask;

import java.io.File;

/**
 * Result of MultipartUploadTask for one uploader and file: once the multipart upload exists the
 * parts are uploaded, as for a stored upload id; a failure is reported like the other initiation
 * failures.
 */
public final class RecorderData {
    public final CloudUploader uploader;
    public final File file;

    public RecorderData(CloudUploader uploader, File file) {
        this.uploader = uploader;
        this.file = file;
    }

    public void onSuccess(S3MetadataDbEntity metadata) {
        uploader.onStart();
        uploader.resumeUpload(metadata, file);
    }

    public void onFailure(Exception e) {
        if (e instanceof AmazonClientException) {
            String msg = "projectId: " + uploader.project.getId() + ". ACException initiateMultipartUpload(). " + e + ", is retriable: " + ((AmazonClientException) e).isRetryable();
            Logger.log(6, "CloudUploader", msg);
            uploader.progressHandler.post(new FailureNotifier(uploader, (AmazonClientException) e, msg, 0));
        } else {
            String msg = "projectId: " + uploader.project.getId() + ". Exception while initiateMultipartUpload: " + e;
            Logger.log(6, "CloudUploader", msg);
            uploader.progressHandler.post(new UploadCallbackTask(uploader, e, msg));
        }
    }
}
