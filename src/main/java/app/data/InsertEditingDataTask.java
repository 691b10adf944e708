/*
 * Runnable that inserts one ProjectEditingDataDbEntity through the shared ProjectRepository DAO
 * session when run, with no checks and no callback.
 */
package app.data;

import com.melvofen.android.db.greendao.ProjectEditingDataDbEntity;

public final class InsertEditingDataTask implements Runnable {
    public final ProjectEditingDataDbEntity entity;

    public InsertEditingDataTask(ProjectEditingDataDbEntity entity) {
        this.entity = entity;
    }

    @Override
    public final void run() {
        ProjectRepository.daoSession.getProjectEditingDataDbEntityDao().insert(entity);
    }
}
