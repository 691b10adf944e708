package events;

import app.data.ProjectRepository;

import com.melvofen.android.db.greendao.ProjectDbEntity;

/**
 * Posted to the main handler once a presentation has changed: its slide list resynced with the
 * server, or its download allowance changed.
 * Running it puts the changed project into the project list and notifies its observers.
 */
public final class PresentationSyncedEvent implements Runnable {
    public final ProjectDbEntity project;

    public PresentationSyncedEvent(ProjectDbEntity project) {
        this.project = project;
    }

    @Override
    public void run() {
        ProjectRepository repository = ProjectRepository.INSTANCE;
        repository.getDataKeeper().replaceProject(project);
        repository.getDataKeeper().publish();
    }
}
