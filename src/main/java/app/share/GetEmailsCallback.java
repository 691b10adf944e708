/*
 * Handles the reply to a request for member e-mails and feeds it into ShareViewModel's LiveData.
 * On success it builds one RadioButtonViewHolder per member, drops the signed-in user's row and
 * posts the rest to users. On failure it parses the error text as JSON and sets either
 * teamAdminDenied or errorMessage. Both paths clear loading, and success ends with
 * refreshShareUsers.
 */
package app.share;

import app.api.ApiUserEmail;
import app.api.UserEmail;
import app.api.callback.ResultCallback;
import app.login.AccountHelper;

import com.melvofen.android.db.greendao.UserDbEntity;
import com.melvofen.android.utils.Logger;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import reporting.ErrorReporter;

public final class GetEmailsCallback implements ResultCallback {
    public final ShareViewModel viewModel;

    public GetEmailsCallback(ShareViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onError(@NotNull Throwable t) {
        Logger.log(3, "TAG", "get emails failure: " + t);
        viewModel.loading.setValue(false);

        try {
            // The Throwable's toString() is parsed, not getMessage(). If that text isn't JSON or
            // has no messageCode, the catch only logs and reports, and neither teamAdminDenied nor
            // errorMessage is set.
            JSONObject jsonObject = new JSONObject(t.toString());
            String messageCode = jsonObject.getString("messageCode");
            if (Intrinsics.areEqual(messageCode, "access.denied_by_team_admin")) {
                viewModel.teamAdminDenied.setValue(true);
            } else {
                viewModel.errorMessage.setValue(t.getMessage());
            }
        } catch (Exception e) {
            Logger.log(3, "TAG", "get emails failure: " + t);
            ErrorReporter.report(t, "error", e.toString());
        }
    }

    @Override
    public void onSuccess(Object data) {
        ApiUserEmail response = (ApiUserEmail) data;
        Logger.log(3, "TAG", "get emails success: " + response);
        if (response != null) {
            Iterable membersList = response.getMembers();
            if (membersList != null) {
                UserDbEntity currentUser = AccountHelper.INSTANCE.getSession().user;
                String currentEmail = currentUser != null ? currentUser.getEmail() : null;
                androidx.lifecycle.MutableLiveData usersData = viewModel.users;

                // Ids are assigned by position, starting at 1
                List<RadioButtonViewHolder> users = new ArrayList<>();
                int index = 0;
                for (Object item : membersList) {
                    index++;
                    UserEmail member = (UserEmail) item;
                    // Positions are counted before the signed-in user is filtered out. So if
                    // member two of three is that user, the posted rows carry 1 and 3. The last
                    // two flags both start from the member's isFavorite.
                    users.add(new RadioButtonViewHolder(index, member.getId(),
                            member.getFirstName() + " " + member.getLastName(), member.getEmail(),
                            true, false, member.isFavorite(), member.isFavorite()));
                }

                // The signed-in user is left out of the list
                List<RadioButtonViewHolder> otherUsers = new ArrayList<>();
                for (RadioButtonViewHolder user : users) {
                    // Intrinsics.areEqual treats two nulls as equal, so when currentEmail is null,
                    // rows with a null email are dropped as well.
                    if (!Intrinsics.areEqual(user.email, currentEmail)) {
                        otherUsers.add(user);
                    }
                }
                usersData.setValue(kotlin.collections.CollectionsKt.toList(otherUsers));
            }
        }

        // Reached even when the response or its member list is null; in that case users keeps its
        // previous value.
        viewModel.loading.setValue(false);
        ShareViewModel.refreshShareUsers(viewModel);
    }
}
