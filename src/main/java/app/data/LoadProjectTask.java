/*
 * Loads one project by primary key on the calling thread and delivers it on the main handler,
 * choosing onFailure with null or onSuccess inside the posted runnable.
 */
package app.data;

import com.melvofen.android.db.greendao.DaoSession;
import com.melvofen.android.db.greendao.ProjectDbEntity;

public final class LoadProjectTask
        implements Runnable {
    public final Long projectId;
    public final ProjectRepository.ResultCallback callback;

    @Override
    public final void run() {
        // projectId is unboxed here, so it must not be null; an id of 0 or below is passed to load
        // as a null key.
        long l = this.projectId;
        DaoSession daoSession = ProjectRepository.daoSession;
        ProjectDbEntity project = (ProjectDbEntity)daoSession.getProjectDbEntityDao().load(l > 0L ? Long.valueOf(l) : null);
        ProjectRepository.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (project == null) {
                    callback.onFailure(null);
                } else {
                    callback.onSuccess(project);
                }
            }
        });
    }

    public LoadProjectTask(Long l, ProjectRepository.ResultCallback resultCallback) {
        this.projectId = l;
        this.callback = resultCallback;
    }
}
