/*
 * Receives the result of a share-with-group request. Success raises shareSuccess and then clears
 * loading. Failure clears loading and parses the error text as JSON: the team-admin denial code
 * raises accessDenied, any other code changes nothing more, and text that cannot be parsed, or has
 * no messageCode, raises showNotFoundDialog.
 */
package app.groups;

import org.json.JSONObject;

import app.api.callback.ResultCallback;

import okhttp3.ResponseBody;

import com.melvofen.android.utils.Logger;

import kotlin.jvm.internal.Intrinsics;

public final class ShareGroupCallback implements ResultCallback {
    public final GroupsViewModel viewModel;

    public ShareGroupCallback(GroupsViewModel groupsViewModel) {
        this.viewModel = groupsViewModel;
    }

    @Override
    public void onSuccess(Object obj) {
        // The response body is used only in the log line.
        Logger.log(3, "TAG", "share with group success: " + ((ResponseBody) obj));
        // shareSuccess is set before loading is cleared.
        this.viewModel.shareSuccess.setValue(Boolean.TRUE);
        this.viewModel.isLoading.setValue(Boolean.FALSE);
    }

    @Override
    public void onError(Throwable error) {
        Intrinsics.checkNotNullParameter(error, "error");
        Logger.log(3, "TAG", "share with group failure: " + error);
        // Loading is cleared before parsing, so it is reset whatever the error holds.
        this.viewModel.isLoading.setValue(Boolean.FALSE);
        try {
            String string = new JSONObject(error.toString()).getString("messageCode");
            // The hash test narrows; equals decides the match.
            if (string != null && string.hashCode() == 25197691 && string.equals("access.denied_by_team_admin")) {
                this.viewModel.accessDenied.setValue(Boolean.TRUE);
            }
        } catch (Exception e) {
            // Error text that is not JSON, or has no messageCode, shows the not-found dialog.
            this.viewModel.showNotFoundDialog.setValue(Boolean.TRUE);
        }
    }
}
