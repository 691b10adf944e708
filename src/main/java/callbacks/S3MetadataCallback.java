package callbacks;

import android.util.Log;

import com.melvofen.android.db.greendao.S3MetadataDbEntity;
import com.melvofen.android.upload.CloudUploader;
import com.melvofen.android.upload.MetadataPersistCallback;
import com.melvofen.android.utils.Logger;

import app.api.ApiException;
import app.api.UploadConfig;
import app.api.callback.CloudApiCallback;
import app.data.AttachMetadataTask;
import app.data.ProjectRepository;

/**
 * Result of videos/new for one upload. The returned config becomes the project's S3 metadata
 * (owned by the uploading user), which is stored and attached to the project; the upload starts
 * once that is done (MetadataPersistCallback). A failure fails the upload.
 */
public final class S3MetadataCallback extends CloudApiCallback<UploadConfig> {
    public final CloudUploader uploader;

    public S3MetadataCallback(CloudUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void onSuccess(UploadConfig config) {
        Logger.log(Log.DEBUG, "CloudUploader", "projectId: " + uploader.project.getId() + ". Cloud: video created: " + config);
        S3MetadataDbEntity metadata = new S3MetadataDbEntity(null, config.getBucket(), config.getFile(), config.getFolder(),
                config.getHost(), 0L, 0L, String.valueOf(config.getProjectId()), String.valueOf(config.getId()), null,
                uploader.accountOwner.getRemoteId(), null, null, config.getRegion());
        ProjectRepository.executor.execute(new AttachMetadataTask(uploader.project, metadata, new MetadataPersistCallback(uploader), config.getPresentationId()));
    }

    @Override
    public void onError(Throwable error) {
        String msg = "projectId: " + uploader.project.getId() + ". Cloud: Failed while creating video. " + error;
        Logger.log(Log.ERROR, "CloudUploader", msg);
        CloudUploader.FailureType type = error instanceof ApiException && ((ApiException) error).isCode104()
                ? CloudUploader.FailureType.ALERT_USER_IS_LOCKED : CloudUploader.FailureType.REQUEST_USER_RETRY;
        uploader.onFailure(error, new CloudUploader.FailureInfo(type, false), msg);
    }
}
