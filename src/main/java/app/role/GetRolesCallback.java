/*
 * Turns the role list returned by the server into Role items on the view model. Both outcomes set
 * isEnabled to false. On success, each role string maps to a Role whose flag is true when it
 * equals the view model's preset role. The new list is then published, or null when the response
 * or its list is null. Example: roles ["A", "B"] with preset "B" give Role(A, false) and Role(B,
 * true).
 */
package app.role;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import app.api.callback.ResultCallback;
import app.api.UserRoles;

import com.melvofen.android.utils.Logger;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class GetRolesCallback implements ResultCallback {
    public final RoleViewModel viewModel;

    @Override
    public void onError(Throwable error) {
        Logger.log(Log.DEBUG, "TAG", "get roles failure: " + error);
        viewModel.isEnabled.setValue(Boolean.FALSE);
    }

    @Override
    public void onSuccess(Object obj) {
        UserRoles it = (UserRoles) obj;
        Logger.log(Log.DEBUG, "TAG", "get roles success: " + it);
        viewModel.isEnabled.setValue(Boolean.FALSE);
        MutableLiveData roles = viewModel.roles;
        Iterable list$iv$iv$iv;
        ArrayList destination$iv$iv;
        if (it != null && (list$iv$iv$iv = it.getRoles()) != null) {
            // Capacity is the collection size when known, else 10.
            destination$iv$iv = new ArrayList(CollectionsKt.collectionSizeOrDefault(list$iv$iv$iv, 10));
            for (Object item$iv$iv : list$iv$iv$iv) {
                String item = (String) item$iv$iv;
                destination$iv$iv.add(new Role(item, Intrinsics.areEqual(item, viewModel.getPresetRole())));
            }
        } else {
            destination$iv$iv = null;
        }
        roles.setValue(destination$iv$iv);
    }

    public GetRolesCallback(RoleViewModel roleViewModel) {
        this.viewModel = roleViewModel;
    }
}
