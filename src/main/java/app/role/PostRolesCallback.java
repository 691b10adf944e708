/*
 * Receives the result of sending the chosen role to the server. A failure is logged and isEnabled
 * is set to false. A success logs the response and launches PostRolesCoroutine on the main
 * dispatcher. The coroutine is given this callback, which carries the view model and both role
 * strings in its fields.
 */
package app.role;

import android.util.Log;

import app.api.callback.ResultCallback;
import okhttp3.ResponseBody;

import com.melvofen.android.utils.Logger;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Handles the result of posting the user's role.
 */
public final class PostRolesCallback implements ResultCallback {
    public final RoleViewModel viewModel;
    public final String rolePreset;
    public final String roleCustom;

    @Override
    public void onError(Throwable error) {
        Logger.log(Log.DEBUG, "TAG", "post roles failure: " + error);
        viewModel.isEnabled.setValue(Boolean.FALSE);
    }

    @Override
    public void onSuccess(Object data) {
        // The data is cast to ResponseBody only to print it; any other type throws
        // ClassCastException here.
        Logger.log(Log.DEBUG, "TAG", "post roles success: " + (ResponseBody) data);
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new PostRolesCoroutine(this).run(continuation));
    }

    public PostRolesCallback(RoleViewModel viewModel2, String rolePreset2, String roleCustom2) {
        this.viewModel = viewModel2;
        this.rolePreset = rolePreset2;
        this.roleCustom = roleCustom2;
    }
}
