/*
 * Bridges a local project lookup to the thumbnail-time upload. When the project record loads, its
 * stored thumbnail time is sent through ProjectSync.postThumbnailTime; a failed load is only
 * logged.
 */
package app.ui.project;

import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.utils.Logger;

import app.data.ProjectRepository;

public final class ThumbnailTimeCallback implements ProjectRepository.ResultCallback {

    public final int projectId;

    public ThumbnailTimeCallback(int projectId) {
        this.projectId = projectId;
    }

    @Override // app.data.ProjectRepository.ResultCallback
    public void onFailure(Object o) {
        Logger.log(3, "c", "load projectDB before post thumbnail time into remote failed. Project ID: " + this.projectId);
    }

    @Override // app.data.ProjectRepository.ResultCallback
    public void onSuccess(Object o) {
        ProjectDbEntity projectDbEntity = (ProjectDbEntity) o;
        Logger.log(3, "c", "load projectDB before post thumbnail time into remote successfully. Project ID: " + this.projectId);
        Long thumbTime;
        int thumbTimeMs;
        if (projectDbEntity != null && (thumbTime = projectDbEntity.getThumbTime()) != null) {
            // The narrowing cast keeps the low 32 bits, so times above Integer.MAX_VALUE ms wrap
            // around.
            thumbTimeMs = (int) thumbTime.longValue();
        } else {
            // -1 makes postThumbnailTime return without sending anything.
            thumbTimeMs = -1;
        }
        ProjectSync.postThumbnailTime(this.projectId, thumbTimeMs);
    }
}
