/*
 * Stores an S3 metadata row and, when the project and its video can be found, links it to the
 * project. The passed project is reloaded from the data keeper by id. If that copy and its video
 * exist, the metadata gets the video file's size and is inserted. It is then attached to the
 * passed project along with its remote project id, the presentation may be flagged for resync, and
 * onSuccess is posted. Otherwise the metadata is still inserted and onFailure is posted; either
 * way the run time is logged.
 */
package app.data;

import com.melvofen.android.db.greendao.PresentationDbEntity;
import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.db.greendao.S3MetadataDbEntity;
import com.melvofen.android.db.greendao.VideoDbEntity;
import com.melvofen.android.utils.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class AttachMetadataTask implements Runnable {
    public final ProjectDbEntity project;
    public final S3MetadataDbEntity metadata;
    public final ProjectRepository.MetadataCallback callback;
    public final String presentationRemoteId;

    public AttachMetadataTask(ProjectDbEntity project, S3MetadataDbEntity metadata, ProjectRepository.MetadataCallback callback, String presentationRemoteId) {
        this.project = project;
        this.metadata = metadata;
        this.callback = callback;
        this.presentationRemoteId = presentationRemoteId;
    }

    @Override
    public final void run() {
        long start = System.nanoTime();
        ProjectDbEntity dbProject = null;

        if (this.project != null) {
            // The reloaded copy supplies the video and presentation, while the project fields
            // below are written on the instance passed in.
            dbProject = ProjectRepository.INSTANCE.getDataKeeper().findById(this.project.getId());
        }
        VideoDbEntity video = dbProject != null ? dbProject.getVideoDbEntity() : null;

        if (this.project != null && dbProject != null && video != null) {
            String filePath = video.getFullFileName();
            // File.length() yields 0 for a missing file, so a deleted video gives a size of 0
            // rather than an error.
            this.metadata.setFileSize(new File(filePath).length());

            // Inserting before attaching gives the metadata its generated key before the project
            // refers to it.
            ProjectRepository.INSTANCE.getDaoSession().getS3MetadataDbEntityDao().insert(metadata);
            this.project.setS3MetadataDbEntity(metadata);
            this.project.setRemoteId(this.metadata.getRemoteProjectId());
            this.project.update();

            // The presentation is resynced only when the metadata belongs to the project's remote user
            PresentationDbEntity presentation = dbProject.getPresentationDbEntity();
            // areEqual is null-safe, so two null remote user ids count as a match.
            if (presentation != null && presentationRemoteId != null &&
                kotlin.jvm.internal.Intrinsics.areEqual(metadata.getRemoteUserId(), dbProject.getRemoteUserId())) {
                presentation.setRequireResync(true);
                presentation.setRemoteId(presentationRemoteId);
                presentation.update();
            }

            // Callbacks are posted to mainHandler, so they run on its thread after all database
            // writes here have finished.
            ProjectRepository.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    AttachMetadataTask.this.callback.onSuccess(AttachMetadataTask.this.metadata);
                }
            });
        } else {
            // The metadata row is inserted on this path too, so it exists even when onFailure is
            // reported.
            ProjectRepository.INSTANCE.getDaoSession().getS3MetadataDbEntityDao().insert(metadata);
            ProjectRepository.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    AttachMetadataTask.this.callback.onFailure(AttachMetadataTask.this.metadata);
                }
            });
        }

        ExecutorService executor = ProjectRepository.executor;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter("attachMetadata()", "methodName");
        long elapsed = System.nanoTime() - start;
        // Elapsed nanoseconds become milliseconds formatted as seconds.millis, e.g. 1234 ms gives
        // "01.234"; minutes are not printed, so 61234 ms also gives "01.234".
        String result = new SimpleDateFormat("ss.SSS", Locale.US).format(new Date(TimeUnit.NANOSECONDS.toMillis(elapsed)));
        Logger.log(3, "b", "attachMetadata() runs for: " + result);
    }
}
