/*
 * Runs one of two steps that start a multipart upload, chosen by kind. Kind 0 checks clock skew
 * and that the bucket exists, then starts a MultipartUploadTask with a new S3 client. Each of its
 * failures is turned into a message and posted to the uploader's progressHandler. Kind 1 refreshes
 * the uploaded byte count and starts a set of parallel part-upload pipelines on a new executor
 * that it stores on the uploader.
 */
package app.s3;

import com.amazonaws.AmazonClientException;
import com.melvofen.android.db.greendao.S3MetadataDbEntity;
import com.melvofen.android.upload.CloudUploader;
import com.melvofen.android.utils.Logger;

import g5.RecorderData;
import j8.MultipartUploadTask;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class InitiateUploadTask implements Runnable {
  public final File file;
  public final int kind;
  public final S3MetadataDbEntity metadata;
  public final CloudUploader uploader;

  @Override // java.lang.Runnable
  public final void run() {
    int i = this.kind;
    int i2 = 0;
    switch (i) {
        case 0:
            CloudUploader cloudUploader = this.uploader;
            S3MetadataDbEntity s3MetadataDbEntity = this.metadata;
            File file = this.file;
            Objects.requireNonNull(cloudUploader);
            try {
                // Both checks run before the MultipartUploadTask is created, so a skewed clock or
                // a missing bucket stops the upload before any part work begins.
                cloudUploader.checkClockSkew();
                cloudUploader.assertBucketExists(s3MetadataDbEntity);
                new MultipartUploadTask(S3ClientFactory.createS3Client(cloudUploader.context, s3MetadataDbEntity), s3MetadataDbEntity, new RecorderData(cloudUploader, file)).execute(new Void[0]);
            } catch (CloudUploader.BucketMissingException e) {
                String str = "projectId: " + cloudUploader.project.getId() + ". AmazonBucketDoesnExistException exception";
                Logger.log(6, "CloudUploader", str);
                cloudUploader.progressHandler.post(new UploadCallbackTask(cloudUploader, e, str));
            } catch (CloudUploader.TimeSkewException e2) {
                String str2 = "projectId: " + cloudUploader.project.getId() + ". AmazonTimeDifferenceException exception";
                Logger.log(6, "CloudUploader", str2);
                cloudUploader.progressHandler.post(new UploadCallbackTask(cloudUploader, e2, str2));
            } catch (AmazonClientException e3) {
                // The message includes isRetryable, but FailureNotifier reports REQUEST_USER_RETRY
                // whatever that value is.
                String str3 = "projectId: " + cloudUploader.project.getId() + ". ACException initiateMultipartUpload(). " + e3.toString() + ", is retriable: " + e3.isRetryable();
                cloudUploader.progressHandler.post(new FailureNotifier(cloudUploader, e3, str3, 0));
            } catch (IOException e4) {
                String str4 = "projectId: " + cloudUploader.project.getId() + ". IO exception while initiateMultipartUpload: " + e4.toString();
                Logger.log(6, "CloudUploader", str4);
                cloudUploader.progressHandler.post(new UploadCallbackTask(cloudUploader, e4, str4));
            }
            return;
        default:
            CloudUploader cloudUploader2 = this.uploader;
            S3MetadataDbEntity s3MetadataDbEntity2 = this.metadata;
            File file2 = this.file;
            Objects.requireNonNull(cloudUploader2);
            // Holding the entity's lock keeps the byte-count refresh from interleaving with other
            // code that synchronizes on the same metadata.
            synchronized (s3MetadataDbEntity2) {
                cloudUploader2.refreshUploadedBytes(s3MetadataDbEntity2, file2);
            }
            // One pipeline task per pool thread, each uploading parts in parallel
            synchronized (cloudUploader2) {
                int i3 = CloudUploader.poolSize;
                // The pool has core size 0, maximum poolSize and a SynchronousQueue, which holds
                // no tasks. Each submit therefore needs an idle or new thread, so at most poolSize
                // tasks run at once, and the loop below submits exactly that many. With poolSize 3
                // the tasks are pipeline_1, pipeline_2 and pipeline_3.
                ThreadPoolExecutor uploadExecutor = new UploadExecutor(cloudUploader2, 0, i3, 0L, TimeUnit.SECONDS, new SynchronousQueue<>());
                uploadExecutor.setThreadFactory(new LowPriorityThreadFactory(1));
                // Replaces any earlier executor reference held by the uploader.
                cloudUploader2.executor = uploadExecutor;
                while (i2 < CloudUploader.poolSize) {
                    cloudUploader2.executor.submit(cloudUploader2.new PartUploadTask(file2, s3MetadataDbEntity2, "pipeline_" + (i2 + 1)));
                    i2++;
                }
                // shutdown refuses new submissions, but the pipelines already submitted keep
                // running to completion.
                cloudUploader2.executor.shutdown();
            }
            return;
    }
  }

  public InitiateUploadTask(CloudUploader cloudUploader, S3MetadataDbEntity s3MetadataDbEntity, File file, int i) {
    this.kind = i;
    this.uploader = cloudUploader;
    this.metadata = s3MetadataDbEntity;
    this.file = file;
  }
}
