package cleanup;

import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.AbortMultipartUploadRequest;
import com.melvofen.android.db.greendao.S3MetadataDbEntity;
import com.melvofen.android.utils.Logger;

import java.io.File;

/**
 * Aborts the metadata's S3 multipart upload in the background, so S3 drops the parts already
 * sent. Metadata without an upload id has nothing to abort. onDone, when given, runs on the main
 * thread afterwards.
 */
public final class S3PartsCleanupTask extends AsyncTask<Void, Void, Void> {
    public final AmazonS3 s3;
    public final S3MetadataDbEntity metadata;
    public final Runnable onDone;

    public S3PartsCleanupTask(AmazonS3 s3, S3MetadataDbEntity metadata, Runnable onDone) {
        this.s3 = s3;
        this.metadata = metadata;
        this.onDone = onDone;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (metadata.getUploadId() == null) {
            return null;
        }
        String key = metadata.getFolder() + File.separator + metadata.getFile();
        try {
            s3.abortMultipartUpload(new AbortMultipartUploadRequest(metadata.getBucket(), key, metadata.getUploadId()));
            Logger.log(Log.DEBUG, "CloudUploader", "metadataId: " + metadata.getId() + ". S3 multipart upload aborted");
        } catch (Exception e) {
            Logger.log(Log.ERROR, "CloudUploader", "metadataId: " + metadata.getId() + ". S3 multipart abort failed: " + e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        if (onDone != null) {
            onDone.run();
        }
    }
}
