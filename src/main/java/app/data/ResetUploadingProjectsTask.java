/*
 * Queries all projects whose uploading state equals UPLOADING, checks each one's video file path
 * on disk, and writes the new state back project by project. Projects whose file is gone stay in
 * UPLOADING.
 */
package app.data;

import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.db.greendao.ProjectDbEntityDao;
import com.melvofen.android.db.greendao.VideoDbEntity;
import com.melvofen.android.upload.UploadManager;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import java.io.File;
import java.util.List;

/**
 * Moves projects in the uploading state back to waiting when their video file still exists.
 */
public final class ResetUploadingProjectsTask implements Runnable {

    public static final ResetUploadingProjectsTask INSTANCE = new ResetUploadingProjectsTask();

    @Override
    public final void run() {
        Property property = ProjectDbEntityDao.Properties.UploadingState;
        QueryBuilder qb = ProjectRepository.INSTANCE.getDaoSession().getProjectDbEntityDao().queryBuilder().where(property.eq(UploadManager.UploadingState.UPLOADING), new WhereCondition[0]);
        List list = qb.list();

        for (Object of : list) {
            VideoDbEntity videoDbEntity = ((ProjectDbEntity) of).getVideoDbEntity();
            // Every matched project is assumed to have a video entity with a file name; a null for
            // either throws here.
            String fullFileName = videoDbEntity.getFullFileName();
            boolean alreadyExist = new File(fullFileName).exists();

            // Each change is saved by its own update call rather than in one transaction, so an
            // exception midway leaves earlier projects already reset.
            if (alreadyExist) {
                ((ProjectDbEntity) of).setUploadingState("WAITING");
                ((ProjectDbEntity) of).update();
            }
        }
    }
}
