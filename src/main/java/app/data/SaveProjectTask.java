/*
 * Adds the given project to the repository's data keeper when run; run makes no database call of
 * its own.
 */
package app.data;

import com.melvofen.android.db.greendao.ProjectDbEntity;

public final class SaveProjectTask
        implements Runnable {
    public final ProjectDbEntity project;

    @Override
    public final void run() {
        ProjectRepository.INSTANCE.getDataKeeper().addProject(this.project);
    }

    public SaveProjectTask(ProjectDbEntity projectDbEntity) {
        this.project = projectDbEntity;
    }
}
