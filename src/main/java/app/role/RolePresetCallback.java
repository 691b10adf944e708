/*
 * Acts on a user entity loaded from the project repository. A null entity or a failure changes
 * nothing. Otherwise the preset is stored, and the custom text is kept only when the preset equals
 * the localized role_other string; in any other case it is cleared to an empty string.
 */
package app.role;

import app.data.ProjectRepository;

import com.melvofen.android.R;
import com.melvofen.android.db.greendao.UserDbEntity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Writes the chosen preset role and custom role to the loaded user entity.
 */
public final class RolePresetCallback implements ProjectRepository.ResultCallback {
    public final RoleViewModel viewModel;
    public final String rolePreset;
    public final String roleCustom;

    @Override
    public void onFailure(Object obj) {
        // The failure payload is only cast to Void; nothing else happens.
        Void unused = (Void) obj;
    }

    @Override
    public void onSuccess(Object obj) {
        UserDbEntity data = (UserDbEntity) obj;
        if (data != null) {
            data.setRolePreset(this.rolePreset);
        }
        if (data != null) {
            // Example: a preset equal to role_other with custom "Rigger" stores "Rigger", while
            // any other preset stores "".
            data.setRoleCustom(Intrinsics.areEqual(this.rolePreset, viewModel.getAppContext().getString(R.string.role_other)) ? this.roleCustom : "");
        }
    }

    public RolePresetCallback(RoleViewModel viewModel2, String rolePreset2, String roleCustom2) {
        this.viewModel = viewModel2;
        this.rolePreset = rolePreset2;
        this.roleCustom = roleCustom2;
    }
}
