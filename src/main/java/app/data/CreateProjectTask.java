/*
 * Duplicates a project as a new row owned by the signed-in user, then publishes the copy on the
 * repository's main handler. run copies the source fields, replaces the owner fields with the
 * session's remote id and names, and inserts the copy on the calling thread. Two posts follow on
 * the same handler: the copy is added to the data keeper first, and only then, if a callback was
 * given, handed to onSuccess.
 */
package app.data;

import android.os.Handler;

import com.melvofen.android.db.greendao.ProjectDbEntity;

import app.login.AccountHelper;
import app.login.UserProfile;

public final class CreateProjectTask
        implements Runnable {
    public final ProjectDbEntity project;
    public final ProjectRepository.ResultCallback callback;

    @Override
    public final void run() {
        UserProfile profile = AccountHelper.INSTANCE.getSession();
        Long thumbTime = this.project.getThumbTime();
        // The session profile is read without a null check, so a signed-in user is required; a
        // missing thumb time becomes -1.
        ProjectDbEntity copyToUserSpace = new ProjectDbEntity(this.project.getCreationDate(), this.project.getName(), this.project.getThumbData(), null, profile.getRemoteId(), profile.getFirstName(), profile.getLastName(), null, null, this.project.getVideoFkId(), this.project.getPresentationFkId(), this.project.getMelvofenUid(), this.project.getMelvofenFirmware(), this.project.getUuid(), false, null, null, null, this.project.getMelvofenGeneration(), this.project.getIsImported(), thumbTime != null ? thumbTime.longValue() : -1L);
        ProjectRepository.INSTANCE.getDaoSession().getProjectDbEntityDao().insert(copyToUserSpace);
        Handler handler = ProjectRepository.mainHandler;
        handler.post(new Runnable() {
            @Override
            public final void run() {
                ProjectRepository.INSTANCE.getDataKeeper().addProject(copyToUserSpace);
            }
        });
        if (this.callback != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    callback.onSuccess(copyToUserSpace);
                }
            });
        }
    }

    public CreateProjectTask(ProjectDbEntity projectDbEntity, ProjectRepository.ResultCallback resultCallback) {
        this.project = projectDbEntity;
        this.callback = resultCallback;
    }
}
