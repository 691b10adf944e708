package j8;

import android.os.AsyncTask;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.InitiateMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadResult;
import com.melvofen.android.db.greendao.S3MetadataDbEntity;

import g5.RecorderData;

import java.io.File;

/**
 * Starts the S3 multipart upload for the metadata's bucket and key (folder/file) in the
 * background, stores the upload id on the metadata, and reports the outcome to the callback on
 * the main thread.
 */
public final class MultipartUploadTask extends AsyncTask<Void, Void, Exception> {
    public final AmazonS3 s3;
    public final S3MetadataDbEntity metadata;
    public final RecorderData callback;

    public MultipartUploadTask(AmazonS3 s3, S3MetadataDbEntity metadata, RecorderData callback) {
        this.s3 = s3;
        this.metadata = metadata;
        this.callback = callback;
    }

    @Override
    protected Exception doInBackground(Void... voids) {
        try {
            String key = metadata.getFolder() + File.separator + metadata.getFile();
            InitiateMultipartUploadResult result = s3.initiateMultipartUpload(new InitiateMultipartUploadRequest(metadata.getBucket(), key));
            synchronized (metadata) {
                metadata.setUploadId(result.getUploadId());
                metadata.update();
            }
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception error) {
        if (error == null) {
            callback.onSuccess(metadata);
        } else {
            callback.onFailure(error);
        }
    }
}
