/*
 * Wraps an upload failure as a Runnable so it can be reported later, on whatever thread runs it.
 * Each constructor records a fixed kind, and run uses that kind to pick the matching onFailure
 * call and a FailureInfo. The part-upload case first shuts down the owner's UploadExecutor. Once
 * all its tasks end, the executor's terminated hook posts a ReleaseRunnable.
 */
package app.s3;

import com.amazonaws.AmazonServiceException;
import com.melvofen.android.upload.CloudUploader;
import com.melvofen.android.upload.CloudUploader.BucketMissingException;
import com.melvofen.android.upload.CloudUploader.TimeSkewException;
import com.melvofen.android.upload.CloudUploader.FailureInfo;
import com.melvofen.android.upload.CloudUploader.FailureType;
import com.melvofen.android.upload.CloudUploader.CellularNotAllowedException;
import com.melvofen.android.upload.CloudUploader.PartUploadTask;

import java.io.IOException;

/**
 * Delivers an upload failure or a call result; {@code kind} selects which.
 */
public final class UploadCallbackTask implements Runnable {

    /**
     * kind is fixed by the constructor (0 to 5) and selects the branch in run(); the casts there
     * assume target, payload and tag have the types that constructor took.
     */
    public final int kind;
    /**
     * A CloudUploader for kinds 0 to 4, and a PartUploadTask for kind 5.
     */
    public final Object target;
    /**
     * The exception to report; its static type matches the constructor that stored it.
     */
    public final Object payload;
    /**
     * The project id, passed through to onFailure unchanged.
     */
    public final Object tag;

    public UploadCallbackTask(CloudUploader target, BucketMissingException e, String projectId) {
        this.kind = 0;
        this.target = target;
        payload = e;
        tag = projectId;
    }

    public UploadCallbackTask(CloudUploader target, TimeSkewException e, String projectId) {
        this.kind = 1;
        this.target = target;
        payload = e;
        tag = projectId;
    }

    public UploadCallbackTask(CloudUploader target, IOException e, String projectId) {
        this.kind = 2;
        this.target = target;
        payload = e;
        tag = projectId;
    }

    public UploadCallbackTask(CloudUploader target, AmazonServiceException e, String projectId) {
        this.kind = 3;
        this.target = target;
        payload = e;
        tag = projectId;
    }

    /**
     * Java picks the overload from the static type at compile time. An IOException held in a
     * variable of type Exception therefore lands here as kind 4, not kind 2.
     */
    public UploadCallbackTask(CloudUploader target, Exception e, String projectId) {
        this.kind = 4;
        this.target = target;
        payload = e;
        tag = projectId;
    }

    /**
     * The only constructor that takes a part task; its owner uploader is found at run time.
     */
    public UploadCallbackTask(PartUploadTask target, Exception e, String projectId) {
        this.kind = 5;
        this.target = target;
        payload = e;
        tag = projectId;
    }

    @Override
    public final void run() {
        // Default type for every case except the time-skew case and the cellular case.
        FailureType retry = FailureType.REQUEST_USER_RETRY;
        switch (this.kind) {
            // Kind 0 is the only case that builds FailureInfo with true.
            case 0:
                ((CloudUploader) this.target).onFailure(
                        (BucketMissingException) this.payload,
                        new FailureInfo(retry, true),
                        (String) this.tag
                );
                break;
            // The one case that asks for a time change instead of a retry.
            case 1:
                ((CloudUploader) this.target).onFailure(
                        (TimeSkewException) this.payload,
                        new FailureInfo(FailureType.REQUEST_USER_CHANGE_TIME, false),
                        (String) this.tag
                );
                break;
            case 2:
                ((CloudUploader) this.target).onFailure(
                        (IOException) this.payload,
                        new FailureInfo(retry, false),
                        (String) this.tag
                );
                break;
            case 3:
                ((CloudUploader) this.target).onFailure(
                        (AmazonServiceException) this.payload,
                        new FailureInfo(retry, false),
                        (String) this.tag
                );
                break;
            case 4:
                ((CloudUploader) this.target).onFailure(
                        (Exception) this.payload,
                        new FailureInfo(retry, false),
                        (String) this.tag
                );
                break;
            case 5:
                ((PartUploadTask) this.target).owner.executor.shutdownNow();
                CloudUploader cloudUploader = ((PartUploadTask) this.target).owner;
                Exception failureReason = (Exception) this.payload;
                FailureType type;
                // A cellular refusal gets its own type; any other exception gets the default retry
                // type.
                if (!(failureReason instanceof CellularNotAllowedException)) {
                    type = retry;
                } else {
                    type = FailureType.UPLOAD_OVER_CELLULAR;
                }
                cloudUploader.onFailure(
                        failureReason,
                        new FailureInfo(type, false),
                        (String) this.tag
                );
                break;
        }
    }
}
