/*
 * Receives the result of saving upload metadata to the database and drives the CloudUploader it
 * wraps. On failure it reports a FAIL_SILENTLY failure to the uploader and aborts the cloud
 * upload. On success it starts the upload, unless a cancel arrived in the meantime, in which case
 * it cleans up the upload state.
 */
package com.melvofen.android.upload;

import android.util.Log;

import com.melvofen.android.db.greendao.S3MetadataDbEntity;
import com.melvofen.android.utils.Logger;

import app.data.ProjectRepository;

public class MetadataPersistCallback implements ProjectRepository.MetadataCallback {

    public final CloudUploader uploader;

    public MetadataPersistCallback(CloudUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void onFailure(S3MetadataDbEntity error) {
        Logger.log(Log.ERROR, "CloudUploader", "DB: Failed while persisting metadata. Looks like upload was canceled at that point or project was deleted");
        // The uploader is told about the failure first; only then is the upload aborted, using the
        // entity this callback received.
        uploader.onFailure(
                new IllegalStateException("DB: Failed while persisting metadata. Looks like upload was canceled at that point or project was deleted"),
                new CloudUploader.FailureInfo(CloudUploader.FailureType.FAIL_SILENTLY, false),
                "DB: Failed while persisting metadata. Looks like upload was canceled at that point or project was deleted"
        );

        CloudUploader.abortCloudUpload(uploader.context, error);
    }

    @Override
    public void onSuccess(S3MetadataDbEntity result) {
        // State 8 with a cancel reason means a cancel request came in meanwhile
        if (uploader.state == 8 && uploader.cancelReason != null) {
            Logger.log(Log.WARN, "CloudUploader", "Cancel request arrived while we are attaching metadata. So we need to deattach it again");
            // Starting now would upload a project that is being cancelled, so the stored upload
            // state is cleaned up with the recorded cancel reason instead.
            CloudUploader.cleanUpUploadState(uploader.context, uploader.project, null, uploader.cancelReason);
        } else {
            uploader.start();
        }
    }

}
