package events;

import app.data.ProjectRepository;

import com.melvofen.android.db.greendao.ProjectDbEntity;

/**
 * Posted to the main handler after a presentation's download allowance was changed.
 * Running it puts the changed project into the project list and notifies its observers.
 */
public final class PresentationUpdatedEvent implements Runnable {
    public final ProjectDbEntity project;

    public PresentationUpdatedEvent(ProjectDbEntity project) {
        this.project = project;
    }

    @Override
    public void run() {
        ProjectRepository repository = ProjectRepository.INSTANCE;
        repository.getDataKeeper().replaceProject(project);
        repository.getDataKeeper().publish();
    }
}
