/*
 * Cleans up after an upload is cancelled. The project is saved first. If it has a remote user and
 * a video, it is deleted as redundant in two cases: a project for the same video with no remote
 * user exists, or more than one project shares its video and remote user. Each deletion also
 * removes it from the data keeper via mainHandler. Then, under a lock on the metadata, its S3
 * parts are deleted and the failure and cancel reasons saved, an optional onSuccess is posted, and
 * the run time is logged.
 */
package app.data;

import android.database.Cursor;

import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.db.greendao.ProjectDbEntityDao;
import com.melvofen.android.db.greendao.S3MetadataDbEntity;
import com.melvofen.android.db.greendao.S3PartDbEntity;
import com.melvofen.android.db.greendao.VideoDbEntity;
import com.melvofen.android.utils.Logger;
import com.melvofen.android.utils.MediaUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class CancelUploadCleanupTask implements Runnable {
    public final ProjectDbEntity project;
    public final S3MetadataDbEntity metadata;
    public final String failureReason;
    public final String cancelReason;
    public final ProjectRepository.MetadataCallback callback;

    public CancelUploadCleanupTask(ProjectDbEntity project, S3MetadataDbEntity metadata,
                            String failureReason, String cancelReason,
                            ProjectRepository.MetadataCallback callback) {
        this.project = project;
        this.metadata = metadata;
        this.failureReason = failureReason;
        this.cancelReason = cancelReason;
        this.callback = callback;
    }

    @Override
    public final void run() {
        long start = System.nanoTime();

        // project must not be null; saving first means the count query below sees this project's
        // current remote user id.
        this.project.update();

        String remoteUserId = this.project.getRemoteUserId();
        if (remoteUserId != null) {
            VideoDbEntity videoDbEntity = this.project.getVideoDbEntity();
            if (videoDbEntity != null) {
                org.greenrobot.greendao.AbstractDao projectDao = ProjectRepository.INSTANCE.getDaoSession().getProjectDbEntityDao();

                // Another project with the same video and no remote user
                org.greenrobot.greendao.query.QueryBuilder query = projectDao.queryBuilder();
                org.greenrobot.greendao.Property videoFkId = ProjectDbEntityDao.Properties.VideoFkId;
                org.greenrobot.greendao.query.WhereCondition sameVideo = videoFkId.eq(videoDbEntity.getId());
                org.greenrobot.greendao.Property remoteUserIdProperty = ProjectDbEntityDao.Properties.RemoteUserId;
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(remoteUserIdProperty, "ProjectDbEntityDao.Properties.RemoteUserId");
                org.greenrobot.greendao.query.WhereCondition noRemoteUser = remoteUserIdProperty.isNull();
                org.greenrobot.greendao.query.WhereCondition condition = query.and(sameVideo, noRemoteUser);
                query.where(condition);

                // unique() allows at most one match, so two unassigned projects for this video
                // make it throw instead of returning.
                if (query.unique() != null) {
                    this.project.delete();
                    ProjectRepository.mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            // The in-memory removal is posted to mainHandler, so it runs after the
                            // database delete and on that handler's thread.
                            ProjectRepository.INSTANCE.getDataKeeper().removeProject(project);
                        }
                    });
                } else {
                    // Count projects sharing this video and remote user
                    org.greenrobot.greendao.query.QueryBuilder countBuilder = projectDao.queryBuilder();
                    org.greenrobot.greendao.query.WhereCondition sameVideo2 = videoFkId.eq(videoDbEntity.getId());
                    org.greenrobot.greendao.query.WhereCondition sameRemoteUser = remoteUserIdProperty.eq(this.project.getRemoteUserId());
                    org.greenrobot.greendao.query.WhereCondition countCondition = countBuilder.and(sameVideo2, sameRemoteUser);
                    countBuilder.where(countCondition);
                    // The count includes this project itself, since it is saved above: 1 means it
                    // is the only copy and is kept, 2 or more means a duplicate exists and this
                    // one is deleted.
                    long count = countBuilder.count();

                    if (count > 1L) {
                        this.project.delete();
                        ProjectRepository.mainHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                ProjectRepository.INSTANCE.getDataKeeper().removeProject(project);
                            }
                        });
                    }
                }
            }
        }

        S3MetadataDbEntity metadata = this.metadata;
        if (metadata != null) {
            // Locking the metadata instance keeps the refresh, part deletion and reason updates
            // together against other code that locks the same object.
            synchronized (metadata) {
                metadata.refresh();
                // Clearing the cached part list makes the next getS3PartDbEntityList call query
                // the parts as they are now stored, not a list loaded earlier.
                metadata.resetS3PartDbEntityList();
                Logger.log(3, "CloudUploader",
                        "metadataId: " + metadata.getId() + " refreshed, parts: "
                                + MediaUtils.describeUploadParts(metadata));
                List<S3PartDbEntity> parts = metadata.getS3PartDbEntityList();
                if (parts != null) {
                    // All parts go in one transaction; a null list skips the delete.
                    ProjectRepository.INSTANCE.getDaoSession().getS3PartDbEntityDao().deleteInTx(parts);
                }
                // Both reasons are written as given, so a null overwrites any earlier value.
                metadata.setFailureReason(failureReason);
                metadata.setCancelReason(cancelReason);
                metadata.update();
            }

            // onSuccess is the only callback on this path, and with null metadata no callback is
            // posted at all.
            if (this.callback != null) {
                ProjectRepository.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        callback.onSuccess(metadata);
                    }
                });
            }
        }

        ExecutorService executor = ProjectRepository.executor;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter("cleanUpProjectOnCancelUpload()", "methodName");
        long elapsed = System.nanoTime() - start;
        // Same seconds.millis timing as the other cleanup tasks; minutes are not printed.
        String result = new SimpleDateFormat("ss.SSS", Locale.US).format(new Date(TimeUnit.NANOSECONDS.toMillis(elapsed)));
        Logger.log(3, "b", "cleanUpProjectOnCancelUpload() runs for: " + result);
    }
}
