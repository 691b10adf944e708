/*
 * Holds one failed upload's project, error, FailureInfo and message.
 */
package app.s3;

import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.upload.CloudUploader.FailureInfo;
import kotlin.jvm.internal.Intrinsics;

public final class UploadFailureRecord {

    public final FailureInfo action;
    public final Throwable error;
    public final String message;
    public final ProjectDbEntity project;

    public UploadFailureRecord(ProjectDbEntity project, Throwable th, FailureInfo info, String msg) {
        // Only the project is checked for null; error, info and message may each be null.
        Intrinsics.checkNotNullParameter(project, "project");
        this.project = project;
        error = th;
        action = info;
        message = msg;
    }
}
