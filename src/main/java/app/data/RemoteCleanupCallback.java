/*
 * Handles the server's list of project infos for a cleanup pass. Their ids are added to remoteIds.
 * Every local project in projectsById whose remote id is absent is then classified, and only those
 * with a cloud upload date and no video are deleted, each followed by a full repository reload. An
 * error is only logged.
 */
package app.data;

import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.utils.Logger;

import app.api.ProjectInfo;
import app.api.callback.ResultCallback;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class RemoteCleanupCallback implements ResultCallback {
    public final List remoteIds;
    public final Map projectsById;

    public RemoteCleanupCallback(List remoteIds, Map projectsById) {
        this.remoteIds = remoteIds;
        this.projectsById = projectsById;
    }

    @Override
    public void onError(Throwable error) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "error");
        Logger.log(3, "TAG", "get project info for cleanup remote failure: " + error);
    }

    @Override
    public void onSuccess(Object result) {
        List projectInfos = (List) result;
        // A null result ends the pass with nothing deleted.
        if (projectInfos == null) {
            return;
        }

        for (ProjectInfo projectInfo : (List<ProjectInfo>) projectInfos) {
            if (projectInfo == null) {
                // A null entry ends the whole method, so no local project is checked on that
                // response.
                return;
            }
            // Ids are added to the list given to the constructor, so the caller's list changes
            // too.
            this.remoteIds.add(projectInfo.getId());
        }

        for (ProjectDbEntity project : (Collection<ProjectDbEntity>) this.projectsById.values()) {
            if (this.remoteIds.contains(project.getRemoteId())) {
                continue;
            }

            int type;
            Date uploadedDate = project.getCloudUploadedDate();

            // The upload-date check comes first, so an uploaded project without a video is type 4
            // even if it has a presentation.
            if (uploadedDate != null && project.getVideoDbEntity() == null) {
                type = 4;
            } else if (project.getVideoDbEntity() == null && project.getPresentationDbEntity() != null) {
                type = 2;
            } else if (project.getVideoDbEntity() != null && project.getPresentationDbEntity() == null) {
                type = 1;
            } else if (project.getVideoDbEntity() != null && project.getPresentationDbEntity() != null) {
                type = 3;
            } else {
                type = 0;
            }

            // Only uploaded projects without a local video are removed
            if (type != 4) {
                continue;
            }

            project.delete();
            // Each deletion triggers its own full reload, e.g. three removed projects mean three
            // reloads.
            ProjectRepository.INSTANCE.fullLoad();
        }
    }
}
