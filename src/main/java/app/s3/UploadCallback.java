/*
 * Receives the result of a cloud API call in one of two modes, chosen by the constructor. Abort
 * mode holds an S3MetadataDbEntity and removes it through ProjectRepository when the abort
 * succeeds or fails with API code 3020. Completion mode holds the CloudUploader. It pauses the
 * uploader on success, or reports a failure to it with a FailureType chosen from the error.
 * onSuccess and onError are the entry points, and onResult holds the success handling for both
 * modes.
 */
package app.s3;

import com.melvofen.android.db.greendao.S3MetadataDbEntity;
import com.melvofen.android.upload.CloudUploader;
import com.melvofen.android.upload.CloudUploader.FailureType;
import com.melvofen.android.utils.Logger;

import kotlin.jvm.internal.Intrinsics;
import app.api.callback.ResultCallback;
import app.api.ApiException;
import app.api.ApiStatus;
import reporting.ErrorReporter;
import app.data.ProjectRepository;

public final class UploadCallback implements ResultCallback {
  // 0: abort callback holding the metadata entity, 1: completion callback holding the uploader
  public final int kind;
  public final Object target;

  /**
   * Completion-mode constructor; CompleteUploadTask creates one for its completeVideo call.
   */
  public UploadCallback(CloudUploader cloudUploader) {
    this.kind = 1;
    this.target = cloudUploader;
  }

  /**
   * Both modes cast the result to ApiStatus before onResult, so a result of any other type fails
   * here with ClassCastException.
   */
  @Override // app.api.callback.ResultCallback
  public void onSuccess(Object obj) {
    switch (this.kind) {
        case 0:
            onResult((ApiStatus) obj);
            return;
        default:
            onResult((ApiStatus) obj);
            return;
    }
  }

  @Override // app.api.callback.ResultCallback
  public void onError(Throwable th) {
    switch (this.kind) {
      case 0:
        Intrinsics.checkNotNullParameter(th, "error");
        Logger.log(6, "CloudUploader", "Cloud: Failed during aborting.");
        try {
          // Rethrowing lets the catch clauses sort the error by type. An ApiException is checked
          // for code 3020, while any other error is only logged and the metadata is kept.
          throw th;
        } catch (ApiException e) {
          if (e.isCode3020()) {
            Logger.log(6, "CloudUploader", "Cloud: Failed during aborting. Seems like there is no video already.");
            // Code 3020 is handled like a successful abort and removes the metadata.
            ProjectRepository.INSTANCE.removeOrphanMetadata((S3MetadataDbEntity) this.target);
            return;
          }
          String str = "Cloud: Failed during aborting. Unexpected API error:" + e.formatMessageWithCode();
          Logger.log(6, "CloudUploader", str);
          // Other API errors are logged and sent to ErrorReporter, but the metadata stays in
          // place.
          ErrorReporter.report(str, "error");
          return;
        } catch (Throwable unused) {
          Logger.log(6, "CloudUploader", "Cloud: Failed during aborting. Will try later");
          return;
        }
      default:
        FailureType failureType = FailureType.REQUEST_USER_RETRY;
        Intrinsics.checkNotNullParameter(th, "error");
        Logger.log(6, "CloudUploader", "Cloud: Failed during completing.");
        try {
          // The same dispatch by type applies in completion mode. Code 3020 fails with
          // REQUEST_USER_RETRY and true as the second FailureInfo argument, and code 104 fails
          // with ALERT_USER_IS_LOCKED. Any other ApiException is sent to ErrorReporter and then
          // fails with REQUEST_USER_RETRY and false. A non-API error fails the same way but
          // without an ErrorReporter entry.
          throw th;
        } catch (ApiException e2) {
          if (e2.isCode3020()) {
            Logger.log(6, "CloudUploader", "Cloud: Failed during completing. Seems like there is no video already.");
            ((CloudUploader) this.target).onFailure(th, new CloudUploader.FailureInfo(failureType, true), "Cloud: Failed during completing. Seems like there is no video already.");
            return;
          } else if (e2.isCode104()) {
            Logger.log(6, "CloudUploader", "Cloud: Failed during completing. User is locked.");
            ((CloudUploader) this.target).onFailure(th, new CloudUploader.FailureInfo(FailureType.ALERT_USER_IS_LOCKED, false), "Cloud: Failed during completing. User is locked.");
            return;
          } else {
            String str2 = "Cloud: Failed during completing. Unexpected API error:" + e2.formatMessageWithCode();
            Logger.log(6, "CloudUploader", str2);
            ErrorReporter.report(str2, "error");
            ((CloudUploader) this.target).onFailure(th, new CloudUploader.FailureInfo(failureType, false), str2);
            return;
          }
        } catch (Throwable unused2) {
          ((CloudUploader) this.target).onFailure(th, new CloudUploader.FailureInfo(failureType, false), "Cloud: Failed during completing.");
          return;
        }
    }
  }

  public void onResult(ApiStatus apiStatus) {
    switch (this.kind) {
      case 0:
        Intrinsics.checkNotNullParameter(apiStatus, "successResult");
        Logger.log(3, "CloudUploader", "Cloud: aborted successfully.");
        // Removes the same record that the 3020 case in onError removes.
        ProjectRepository.INSTANCE.removeOrphanMetadata((S3MetadataDbEntity) this.target);
        return;
      default:
        Intrinsics.checkNotNullParameter(apiStatus, "successResult");
        Logger.log(3, "CloudUploader", "Cloud: Completed successfully.");
        ((CloudUploader) this.target).onPause();
        return;
    }
  }

  /**
   * Abort-mode constructor. The target has to be the metadata entity, because onResult and onError
   * cast it to S3MetadataDbEntity in this mode.
   */
  public UploadCallback(S3MetadataDbEntity s3MetadataDbEntity) {
    this.kind = 0;
    this.target = s3MetadataDbEntity;
  }
}
