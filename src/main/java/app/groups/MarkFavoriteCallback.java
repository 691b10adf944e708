/*
 * Receives the result of a mark-favorite request for one group. On success it clears loading, sets
 * that group's favorite state to true in the stored list and then announces the list change, in
 * that order so observers read the updated list. On failure it clears loading and posts the
 * error's message; when the error text cannot be parsed as JSON it also logs the failure and
 * reports it.
 */
package app.groups;

import org.json.JSONObject;

import app.api.callback.ResultCallback;

import okhttp3.ResponseBody;

import reporting.ErrorReporter;

import com.melvofen.android.utils.Logger;

import kotlin.jvm.internal.Intrinsics;

public final class MarkFavoriteCallback implements ResultCallback {
    /**
     * The group the request was made for; its entry in the list is updated on success.
     */
    public final GroupItem group;
    public final GroupsViewModel viewModel;

    public MarkFavoriteCallback(GroupsViewModel groupsViewModel, GroupItem groupItem) {
        this.viewModel = groupsViewModel;
        this.group = groupItem;
    }

    @Override
    public void onSuccess(Object obj) {
        // The response body is cast only for the log line.
        Logger.log(3, "TAG", "mark favorite group success: " + ((ResponseBody) obj));
        this.viewModel.isLoading.setValue(Boolean.FALSE);
        // The list update happens before the notice, so GroupsUpdateObserver redraws with the new
        // favorite state.
        GroupsViewModel.updateFavoriteInList(this.viewModel, this.group, true);
        GroupsViewModel.notifyGroupsChanged(this.viewModel);
    }

    @Override
    public void onError(Throwable error) {
        Intrinsics.checkNotNullParameter(error, "error");
        Logger.log(3, "TAG", "mark favorite group failure: " + error);
        this.viewModel.isLoading.setValue(Boolean.FALSE);
        try {
            JSONObject jSONObject = new JSONObject(error.toString());
            // isNull is true when the key is missing or holds JSON null.
            if (jSONObject.isNull("messageCode")) {
                this.viewModel.errorMessage.setValue(error.getMessage());
                return;
            }
            String string = jSONObject.getString("messageCode");
            // Both this branch and the one below post the error's own message.
            if (string != null && string.hashCode() == 1937882551 && string.equals("customer_favorite.customer.not_found")) {
                this.viewModel.errorMessage.setValue(error.getMessage());
            } else {
                this.viewModel.errorMessage.setValue(error.getMessage());
            }
        } catch (Exception e) {
            Logger.log(3, "TAG", "mark favorite group failure: " + error);
            ErrorReporter.report(error, "error", e.toString());
            this.viewModel.errorMessage.setValue(error.getMessage());
        }
    }
}
