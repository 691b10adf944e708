/*
 * Exposes the signed-in user's role data to the UI as LiveData flags, a role list and getters for
 * custom role, preset role and team name. Each getter reads the current session user again,
 * returning null when there is none. The constructor seeds roleName once from the custom role, and
 * both LiveData flags start false.
 */
package app.role;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.db.greendao.UserDbEntity;

import app.login.AccountHelper;

import java.util.List;

public final class RoleViewModel extends ViewModel {

    public final MutableLiveData<Boolean> isEnabled = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> isVisible = new MutableLiveData<>(false);

    @NonNull
    public String roleName;

    @NonNull
    public final MutableLiveData<List<Role>> roles = new MutableLiveData<>();

    public RoleViewModel() {
        // A null custom role, whether from a missing session user or a missing value, becomes the
        // empty string so roleName keeps its non-null contract.
        String role = getCustomRole();
        this.roleName = (role != null) ? role : "";
    }

    public final String getCustomRole() {
        final UserDbEntity user = AccountHelper.INSTANCE.getSession().user;
        return (user != null) ? user.getRoleCustom() : null;
    }

    public final String getPresetRole() {
        final UserDbEntity user = AccountHelper.INSTANCE.getSession().user;
        return (user != null) ? user.getRolePreset() : null;
    }

    public final String getTeamName() {
        final UserDbEntity user = AccountHelper.INSTANCE.getSession().user;
        return (user != null) ? user.getTeamName() : null;
    }

    @NonNull
    public final Context getAppContext() {
        return MelvofenCapture.getInstance().getApplicationContext();
    }
}
