package app.projects;

import app.data.ProjectRepository;
import com.melvofen.android.db.greendao.ProjectDbEntity;

/**
 * Posted to the main thread after a project was stored, so the project list shows it.
 * A null project (the store failed) adds nothing.
 */
public final class ProjectAddedNotifier implements Runnable {
    private final ProjectDbEntity project;

    public ProjectAddedNotifier(ProjectDbEntity project) {
        this.project = project;
    }

    @Override
    public void run() {
        if (project != null && ProjectRepository.dataKeeper != null) {
            ProjectRepository.dataKeeper.addProject(project);
        }
    }
}
