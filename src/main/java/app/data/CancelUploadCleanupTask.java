package app.data;

import android.database.Cursor;

import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.db.greendao.ProjectDbEntityDao;
import com.melvofen.android.db.greendao.S3MetadataDbEntity;
import com.melvofen.android.db.greendao.S3PartDbEntity;
import com.melvofen.android.db.greendao.VideoDbEntity;
import com.melvofen.android.utils.Logger;
import com.melvofen.android.utils.MediaUtils;

import db.AppDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs after an upload is cancelled. It may drop a redundant project row, then clears the upload
 * parts and records the reasons.
 */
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

        // project must be non-null. Its current state is saved before the duplicate checks.
        this.project.update();

        String remoteUserId = this.project.getRemoteUserId();
        // The duplicate checks apply only to projects that have both a remote user and a video.
        if (remoteUserId != null) {
            VideoDbEntity videoDbEntity = this.project.getVideoDbEntity();
            if (videoDbEntity != null) {
                ka.a_2 projectDao = ProjectRepository.INSTANCE.getDaoSession().getProjectDbEntityDao();

                // Another project with the same video and no remote user
                pa.g_2 query = projectDao.queryBuilder();
                ka.e_2 videoFkId = ProjectDbEntityDao.Properties.VideoFkId;
                pa.i_2 sameVideo = videoFkId.a(videoDbEntity.getId());
                ka.e_2 remoteUserIdProperty = ProjectDbEntityDao.Properties.RemoteUserId;
                g2.e_2.g(remoteUserIdProperty, "ProjectDbEntityDao.Properties.RemoteUserId");
                pa.i_2 noRemoteUser = remoteUserIdProperty.c();
                pa.i_2 condition = query.a.e(" AND ", sameVideo, noRemoteUser, new pa.i_2[0]);
                query.a.a(condition, new pa.i_2[0]);

                // When such a project exists, this project's row is deleted, and the row without a
                // remote user remains.
                if (query.e() != null) {
                    this.project.delete();
                    // Removal from the data keeper is posted through mainHandler after the row is
                    // already deleted.
                    ProjectRepository.mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            ProjectRepository.INSTANCE.getDataKeeper().removeProject(project);
                        }
                    });
                } else {
                    // Count projects sharing this video and remote user
                    pa.g_2 countBuilder = projectDao.queryBuilder();
                    pa.i_2 sameVideo2 = videoFkId.a(videoDbEntity.getId());
                    pa.i_2 sameRemoteUser = remoteUserIdProperty.a(this.project.getRemoteUserId());
                    pa.i_2 countCondition = countBuilder.a.e(" AND ", sameVideo2, sameRemoteUser, new pa.i_2[0]);
                    countBuilder.a.a(countCondition, new pa.i_2[0]);
                    String tablename = countBuilder.e.getTablename();
                    int sqlUtilsConstant = oa.d_2.a;
                    // Built by hand as SELECT COUNT(*) over the same WHERE clause, using the
                    // builder's bound values.
                    StringBuilder builder = new StringBuilder("SELECT COUNT(*) FROM \"" + tablename + "\" T ");
                    countBuilder.a(builder, "T");
                    String sql = builder.toString();
                    ka.a_2 countDao = countBuilder.e;
                    Object[] values = countBuilder.c.toArray();
                    pa.a_2 countQuery = (pa.d_2) new pa.d_2.b_2<>(countDao, sql, pa.a_2.b(values), null).b();
                    countQuery.a();
                    ma.a_2 database = countQuery.a.getDatabase();
                    Cursor cursor = ((AppDatabase) database).rawQuery(countQuery.c, countQuery.d);
                    long count;
                    try {
                        // Only exactly one row with one column is accepted. Anything else throws,
                        // and the cursor is closed either way.
                        if (!cursor.moveToNext()) {
                            throw new ka.d_2("No result for count");
                        }
                        if (!cursor.isLast()) {
                            throw new ka.d_2("Unexpected row count: " + cursor.getCount());
                        }
                        if (cursor.getColumnCount() != 1) {
                            throw new ka.d_2("Unexpected column count: " + cursor.getColumnCount());
                        }
                        count = cursor.getLong(0);
                    } finally {
                        cursor.close();
                    }

                    // The count includes this project itself, so deletion needs at least one other
                    // project for the same video and user. A count of 1 keeps it.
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

        // A failed count throws before this point, leaving parts and reasons untouched.
        S3MetadataDbEntity metadata = this.metadata;
        if (metadata != null) {
            // Locking the metadata instance keeps refresh, part deletion and update from
            // interleaving with other code that locks it.
            synchronized (metadata) {
                metadata.refresh();
                // Clears the cached part list so the next get reloads it from the database.
                metadata.resetS3PartDbEntityList();
                Logger.log(3, "CloudUploader",
                        "metadataId: " + metadata.getId() + " refreshed, parts: "
                                + MediaUtils.describeUploadParts(metadata));
                List<S3PartDbEntity> parts = metadata.getS3PartDbEntityList();
                if (parts != null) {
                    // Parts are deleted in one transaction, and the reasons are written after they
                    // are gone.
                    ProjectRepository.INSTANCE.getDaoSession().getS3PartDbEntityDao().deleteInTx(parts);
                }
                metadata.setFailureReason(failureReason);
                metadata.setCancelReason(cancelReason);
                metadata.update();
            }

            // The callback is notified only when metadata exists, and after the lock is released.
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
        g2.e_2.h("cleanUpProjectOnCancelUpload()", "methodName");
        long elapsed = System.nanoTime() - start;
        String result = new SimpleDateFormat("ss.SSS", Locale.US).format(new Date(TimeUnit.NANOSECONDS.toMillis(elapsed)));
        Logger.log(3, "b", "cleanUpProjectOnCancelUpload() runs for: " + result);
    }
}
