/*
 * Looks up a user by uid through the repository on the calling thread and reports on the main
 * handler: onSuccess with the user when found, otherwise onFailure with null.
 */
package app.data;

import com.melvofen.android.db.greendao.UserDbEntity;

public final class FindUserTask
        implements Runnable {
    public final String uid;
    public final ProjectRepository.ResultCallback callback;

    @Override
    public final void run() {
        UserDbEntity user = ProjectRepository.INSTANCE.findUser(this.uid);
        if (user != null) {
            ProjectRepository.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    callback.onSuccess(user);
                }
            });
        } else {
            ProjectRepository.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    callback.onFailure(null);
                }
            });
        }
    }

    /**
     * callback is required, because both branches of run call it without a null check.
     */
    public FindUserTask(String string, ProjectRepository.ResultCallback resultCallback) {
        this.uid = string;
        this.callback = resultCallback;
    }
}
