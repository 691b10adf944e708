/*
 * Delivers an AmazonClientException to CloudUploader.onFailure as a REQUEST_USER_RETRY failure,
 * carrying the message built by the code that posted it. Kind 0 is posted by InitiateUploadTask
 * and kind 1 by CompleteUploadTask. Both branches make the same call with false as the second
 * FailureInfo argument, so kind changes nothing in run.
 */
package app.s3;

import com.amazonaws.AmazonClientException;
import com.melvofen.android.upload.CloudUploader;
import com.melvofen.android.upload.CloudUploader.FailureType;

public final class FailureNotifier implements Runnable {
  public final AmazonClientException error;
  public final String failMessage;
  public final int kind;
  public final CloudUploader uploader;

  @Override // java.lang.Runnable
  public final void run() {
    FailureType failureType = FailureType.REQUEST_USER_RETRY;
    switch (this.kind) {
        case 0:
            CloudUploader cloudUploader = this.uploader;
            AmazonClientException amazonClientException = this.error;
            String str = this.failMessage;
            cloudUploader.onFailure(amazonClientException, new CloudUploader.FailureInfo(failureType, false), str);
            return;
        default:
            CloudUploader cloudUploader2 = this.uploader;
            AmazonClientException amazonClientException2 = this.error;
            String str2 = this.failMessage;
            cloudUploader2.onFailure(amazonClientException2, new CloudUploader.FailureInfo(failureType, false), str2);
            return;
    }
  }

  public FailureNotifier(CloudUploader cloudUploader, AmazonClientException amazonClientException, String str, int i) {
    this.kind = i;
    this.uploader = cloudUploader;
    this.error = amazonClientException;
    this.failMessage = str;
  }
}
