/*
 * Runnable that inserts one UserDbEntity through the shared ProjectRepository DAO session when
 * run, with no callback.
 */
package app.data;

import com.melvofen.android.db.greendao.UserDbEntity;

public final class InsertUserTask implements Runnable {

    public final UserDbEntity user;

    public InsertUserTask(UserDbEntity user) {
        this.user = user;
    }

    @Override
    public final void run() {
        ProjectRepository.daoSession.getUserDbEntityDao().insert(user);
    }
}
