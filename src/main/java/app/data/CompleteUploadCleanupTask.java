/*
 * Saves the project after a completed upload, deletes the S3 part rows of its metadata through
 * ProjectRepository.deleteS3Parts when metadata is present, and logs the run time.
 */
package app.data;

import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.db.greendao.S3MetadataDbEntity;
import com.melvofen.android.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class CompleteUploadCleanupTask implements Runnable {
    public final ProjectDbEntity project;
    public final S3MetadataDbEntity metadata;

    public CompleteUploadCleanupTask(ProjectDbEntity project, S3MetadataDbEntity metadata) {
        this.project = project;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        long start = System.nanoTime();

        // project is required; a null project fails here before any cleanup.
        this.project.update();

        // Without metadata only the project save happens.
        if (this.metadata != null) {
            ProjectRepository.deleteS3Parts(ProjectRepository.INSTANCE, this.metadata);
        }

        ExecutorService executor = ProjectRepository.executor;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter("cleanUpProjectOnCompleteUpload()", "methodName");
        long elapsed = System.nanoTime() - start;
        // Milliseconds are shown as seconds.millis, e.g. 850 ms gives "00.850".
        String result = new SimpleDateFormat("ss.SSS", Locale.US).format(new Date(TimeUnit.NANOSECONDS.toMillis(elapsed)));
        Logger.log(3, "b", "cleanUpProjectOnCompleteUpload() runs for: " + result);
    }
}
