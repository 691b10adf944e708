/*
 * Runs one of two steps that finish a multipart upload, chosen by kind. Kind 0 completes the S3
 * multipart upload from the part ETags stored with the metadata. On success it posts a kind 1 task
 * to the uploader's progressHandler; on failure it posts an UploadCallbackTask or FailureNotifier
 * to the same handler. Kind 1 asks the cloud API to mark the video complete, and UploadCallback
 * receives the answer. In this file a kind 1 task is created only after the S3 completion has
 * succeeded.
 */
package app.s3;

import android.content.Context;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.model.CompleteMultipartUploadRequest;
import com.amazonaws.services.s3.model.PartETag;
import com.melvofen.android.db.greendao.S3MetadataDbEntity;
import com.melvofen.android.db.greendao.S3PartDbEntity;
import com.melvofen.android.upload.CloudUploader;
import com.melvofen.android.upload.CloudUploader.FailureType;
import com.melvofen.android.utils.Logger;
import com.melvofen.android.utils.MediaUtils;

import kotlin.jvm.internal.Intrinsics;
import app.api.callback.MelvofenCloudApiHelper;
import app.api.callback.IdParsingCloudCallback;
import app.login.UserProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class CompleteUploadTask implements Runnable {
  public final S3MetadataDbEntity metadata;
  /**
   * 0 completes the upload on S3; every other value runs the cloud completion branch.
   */
  public final int kind;
  public final CloudUploader uploader;

  @Override // java.lang.Runnable
  public final void run() {
    switch (this.kind) {
        case 0:
            CloudUploader cloudUploader = this.uploader;
            S3MetadataDbEntity s3MetadataDbEntity = this.metadata;
            Objects.requireNonNull(cloudUploader);
            // The object key is rebuilt as folder, platform separator and file name, so folder "a"
            // with file "b.mp4" gives "a/b.mp4" on Android. S3 only completes an upload whose key
            // and upload id match the initiated one.
            String str = s3MetadataDbEntity.getFolder() + File.separator + s3MetadataDbEntity.getFile();
            Logger.log(3, "CloudUploader", "projectId: " + cloudUploader.project.getId() + ". completeAmazonMultipart");
            Logger.log(3, "CloudUploader", "projectId: " + cloudUploader.project.getId() + ". parts: " + MediaUtils.describeUploadParts(s3MetadataDbEntity));
            // Clears the cached part list so the following get reloads the parts from the database
            // and includes parts stored since the list was last read.
            s3MetadataDbEntity.resetS3PartDbEntityList();
            List<S3PartDbEntity> s3PartDbEntityList = s3MetadataDbEntity.getS3PartDbEntityList();
            ArrayList<PartETag> arrayList = new ArrayList<>();
            // S3 needs each part's number and ETag, so part 3 with ETag "e3" becomes PartETag(3,
            // "e3").
            for (S3PartDbEntity s3PartDbEntity : s3PartDbEntityList) {
                arrayList.add(new PartETag(s3PartDbEntity.getPartNumber(), s3PartDbEntity.getETag()));
            }
            CompleteMultipartUploadRequest completeMultipartUploadRequest = new CompleteMultipartUploadRequest(s3MetadataDbEntity.getBucket(), str, s3MetadataDbEntity.getUploadId(), arrayList);
            try {
                S3ClientFactory.createS3Client(cloudUploader.context, s3MetadataDbEntity).completeMultipartUpload(completeMultipartUploadRequest);
                // On success the handover goes through the handler instead of a direct call, so
                // the cloud step runs wherever that handler dispatches its messages.
                cloudUploader.progressHandler.post(new CompleteUploadTask(cloudUploader, s3MetadataDbEntity, 1));
            } catch (AmazonServiceException e) {
                String str2 = "projectId: " + cloudUploader.project.getId() + ". AmazonServiceException while completing upload., isRetryable: " + e.isRetryable() + ", type: " + e.getErrorType().toString() + ", m: " + e.getErrorMessage();
                Logger.log(6, "CloudUploader", str2);
                cloudUploader.progressHandler.post(new UploadCallbackTask(cloudUploader, e, str2));
            } catch (AmazonClientException e2) {
                String str3 = "projectId: " + cloudUploader.project.getId() + ". AmazonClientException while completing upload., isRetryable: " + e2.isRetryable();
                Logger.log(6, "CloudUploader", str3);
                // Client-side errors go through FailureNotifier, which reports them to the
                // uploader as REQUEST_USER_RETRY.
                cloudUploader.progressHandler.post(new FailureNotifier(cloudUploader, e2, str3, 1));
            } catch (Exception e3) {
                String str4 = "projectId: " + cloudUploader.project.getId() + ". Exception while completing upload., m: " + e3.toString();
                Logger.log(6, "CloudUploader", str4);
                cloudUploader.progressHandler.post(new UploadCallbackTask(cloudUploader, e3, str4));
            }
            return;
        default:
            CloudUploader cloudUploader2 = this.uploader;
            S3MetadataDbEntity s3MetadataDbEntity2 = this.metadata;
            Objects.requireNonNull(cloudUploader2);
            cloudUploader2.checkState(null, true, 6);
            // In state 8 the branch returns with no cloud call and no failure report. Any other
            // state moves to 7 before the owner check.
            if (cloudUploader2.state != 8) {
                cloudUploader2.setState(7);
                // Only the metadata owner may complete the upload on the cloud side
                if (cloudUploader2.accountOwner.getRemoteId().equals(s3MetadataDbEntity2.getRemoteUserId())) {
                    MelvofenCloudApiHelper cloudApiHelper = MelvofenCloudApiHelper.INSTANCE;
                    Context context = cloudUploader2.context;
                    String remoteProjectId = s3MetadataDbEntity2.getRemoteProjectId();
                    String remoteVideoId = s3MetadataDbEntity2.getRemoteVideoId();
                    UserProfile userProfile = cloudUploader2.accountOwner;
                    UploadCallback uploadCallback = new UploadCallback(cloudUploader2);
                    Intrinsics.checkNotNullParameter(userProfile, "cloudAccountOwner");
                    // The completion time is sent in whole seconds, so 90,500 ms becomes 90.
                    // IdParsingCloudCallback wraps the completion-mode UploadCallback together
                    // with the remote project id.
                    cloudApiHelper.createApi(context, userProfile.getToken()).completeVideo(remoteVideoId, TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())).enqueue(new IdParsingCloudCallback(uploadCallback, remoteProjectId));
                    return;
                }
                // A user who does not own the metadata gets a FAIL_SILENTLY failure, with false as
                // the second FailureInfo argument, instead of a cloud call.
                String str5 = "projectId: " + cloudUploader2.project.getId() + ". Skipping completion on Cloud. Current user is not a metadata owner.";
                Logger.log(6, "CloudUploader", str5);
                cloudUploader2.onFailure(new IllegalStateException(str5), new CloudUploader.FailureInfo(FailureType.FAIL_SILENTLY, false), str5);
                return;
            }
            return;
    }
  }

  public CompleteUploadTask(CloudUploader cloudUploader, S3MetadataDbEntity s3MetadataDbEntity, int i) {
    this.kind = i;
    this.uploader = cloudUploader;
    this.metadata = s3MetadataDbEntity;
  }
}
