/*
 * Repository callback that casts a successful result to a List and passes it to the activity's
 * onProjectsReady; failures are ignored.
 */
package capture;

import java.util.List;

import app.data.ProjectRepository;

public final class ProjectsLoadCallback implements ProjectRepository.ResultCallback {
    public final CaptureBaseActivity host;

    public ProjectsLoadCallback(CaptureBaseActivity activity) {
        this.host = activity;
    }

    @Override 
    public void onFailure(Object result) {
    }

    @Override 
    public void onSuccess(Object result) {
        List list = (List) result;
        this.host.onProjectsReady(list);
    }
}
