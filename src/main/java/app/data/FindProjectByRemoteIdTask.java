/*
 * Looks up the project whose RemoteId column equals the given id and reports the result on the
 * repository's main handler. The query runs on the calling thread; a match goes to onSuccess, and
 * no match goes to onFailure with a null argument.
 */
package app.data;

import com.melvofen.android.db.greendao.DaoSession;
import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.db.greendao.ProjectDbEntityDao;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.WhereCondition;

public final class FindProjectByRemoteIdTask
        implements Runnable {
    public final String remoteId;
    public final ProjectRepository.ResultCallback callback;

    @Override
    public final void run() {
        String remoteId = this.remoteId;
        Property property = ProjectDbEntityDao.Properties.RemoteId;
        DaoSession daoSession = ProjectRepository.daoSession;
        // greenDAO's unique throws when more than one row matches, so the remote id is expected to
        // be unique; callback is not null-checked and must be set.
        ProjectDbEntity project = (ProjectDbEntity)daoSession.getProjectDbEntityDao().queryBuilder().where(property.eq(remoteId), new WhereCondition[0]).unique();
        if (project != null) {
            ProjectRepository.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    callback.onSuccess(project);
                }
            });
        } else {
            ProjectRepository.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    callback.onFailure(null);
                }
            });
        }
    }

    public FindProjectByRemoteIdTask(String string, ProjectRepository.ResultCallback resultCallback) {
        this.remoteId = string;
        this.callback = resultCallback;
    }
}
