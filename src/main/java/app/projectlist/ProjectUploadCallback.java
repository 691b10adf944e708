/*
 * Queues a project for upload once the repository reports success; a failure result is ignored and
 * nothing is queued.
 */
package app.projectlist;

import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.upload.UploadManager;

import app.data.ProjectRepository;

public final class ProjectUploadCallback implements ProjectRepository.ResultCallback<ProjectDbEntity, Void> {
    @Override
    public void onSuccess(ProjectDbEntity result) {
        UploadManager uploadManager = UploadManager.INSTANCE;
        Long l = null;
        // A null result is still enqueued, with a null id.
        if (result != null) {
            l = result.getId();
        }
        uploadManager.enqueueProject(l);
    }

    @Override
    public void onFailure(Void result) {
    }
}
