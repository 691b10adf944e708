/*
 * Hands out the signed-in user from the AccountHelper session; the loading flag and load counter
 * are plain public fields this class never reads or writes.
 */
package app.onboarding;

import androidx.lifecycle.ViewModel;

import com.melvofen.android.db.greendao.UserDbEntity;

import app.login.AccountHelper;

public final class UserViewModel extends ViewModel {
    public boolean loading;
    public int loadCount;

    public final UserDbEntity getUser() {
        AccountHelper accountHelper = AccountHelper.INSTANCE;
        return AccountHelper.INSTANCE.getSession().user;
    }
}
