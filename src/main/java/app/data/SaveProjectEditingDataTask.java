/*
 * Writes edited project data back to its existing row with a DAO update, on whatever thread runs
 * the task. No callback or main-handler post follows, so callers get no completion signal.
 */
package app.data;

import com.melvofen.android.db.greendao.DaoSession;
import com.melvofen.android.db.greendao.ProjectEditingDataDbEntity;

public final class SaveProjectEditingDataTask
        implements Runnable {
    public final ProjectEditingDataDbEntity editingData;

    @Override
    public final void run() {
        ProjectEditingDataDbEntity editingData = this.editingData;
        DaoSession daoSession = ProjectRepository.daoSession;
        daoSession.getProjectEditingDataDbEntityDao().update(editingData);
    }

    public SaveProjectEditingDataTask(ProjectEditingDataDbEntity projectEditingDataDbEntity) {
        this.editingData = projectEditingDataDbEntity;
    }
}
