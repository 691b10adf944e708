package app.ui.project;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.data.ProjectRepository;
import com.melvofen.android.db.greendao.ProjectDbEntity;

/**
 * Holds the project a player screen shows, loaded by id off the main thread.
 */
public final class AuthCallbacksHandler extends ViewModel {
    public final MutableLiveData<ProjectDbEntity> project = new MutableLiveData<>();
    /** Set while paused by the user, so the play button stays up; cleared when playback starts. */
    public boolean controlsLocked;

    public void loadProject(final long projectId) {
        ProjectDbEntity current = project.getValue();
        if (current != null && current.getId() != null && current.getId() == projectId) {
            return;
        }
        ProjectRepository.executor.execute(new Runnable() {
            @Override
            public void run() {
                project.postValue(ProjectRepository.findProject(projectId));
            }
        });
    }
}
