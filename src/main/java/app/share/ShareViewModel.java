package app.share;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melvofen.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the direct (e-mail) share dialog, kept by the activity so a reopened dialog finds the
 * loaded team members.
 */
public final class ShareViewModel extends ViewModel {
    public int projectId;
    public String searchFilter = "";

    /** Team members, without the signed-in user. */
    public final MutableLiveData<List<RadioButtonViewHolder>> users = new MutableLiveData<>();
    /** Members and typed e-mails the project goes to; shown as chips. */
    public final MutableLiveData<List<RadioButtonViewHolder>> selectedUsers = new MutableLiveData<>();
    public final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /** True when users changed and the list must be filtered again. */
    public final MutableLiveData<Boolean> isUpdate = new MutableLiveData<>();
    /** True once the project was shared. */
    public final MutableLiveData<Boolean> directSharingDialog = new MutableLiveData<>();
    public final MutableLiveData<Boolean> videoProcessingDialog = new MutableLiveData<>();
    public final MutableLiveData<Boolean> teamAdminDenied = new MutableLiveData<>();
    public final MutableLiveData<Boolean> connectionErrorDialog = new MutableLiveData<>();
    /** Shown, then the dialog closes. */
    public final MutableLiveData<String> errorMessage = new MutableLiveData<>();
    /** Shown; the dialog stays open. */
    public final MutableLiveData<String> favoriteError = new MutableLiveData<>();

    /** Raises connectionErrorDialog when offline. */
    public boolean checkConnection(Context context) {
        if (NetworkUtils.isConnected(context)) {
            return true;
        }
        connectionErrorDialog.setValue(Boolean.TRUE);
        return false;
    }

    /** Adds a typed e-mail to the selection. */
    public void addUser(RadioButtonViewHolder user) {
        List<RadioButtonViewHolder> list = selectedUsers.getValue() != null ? new ArrayList<>(selectedUsers.getValue()) : new ArrayList<>();
        list.add(user);
        selectedUsers.setValue(list);
    }

    public void addCheckedUser(RadioButtonViewHolder user) {
        addUser(RadioButtonViewHolder.copy$default(user, 0, 0, null, null, false, true, false, false, 223));
    }

    public void removeCheckedUser(RadioButtonViewHolder user) {
        List<RadioButtonViewHolder> list = new ArrayList<>();
        if (selectedUsers.getValue() != null) {
            for (RadioButtonViewHolder selected : selectedUsers.getValue()) {
                if (selected.id != user.id || !selected.email.equals(user.email)) {
                    list.add(selected);
                }
            }
        }
        selectedUsers.setValue(list);
    }

    /** Marks the member checked or not in users. */
    public void setUserChecked(RadioButtonViewHolder user, boolean checked) {
        List<RadioButtonViewHolder> list = new ArrayList<>();
        if (users.getValue() != null) {
            for (RadioButtonViewHolder item : users.getValue()) {
                list.add(item.id == user.id ? RadioButtonViewHolder.copy$default(item, 0, 0, null, null, false, checked, false, false, 223) : item);
            }
        }
        users.setValue(list);
    }

    /** Marks the selected e-mails the server named as invalid. */
    public void showInvalidEmails(List<String> invalidEmails) {
        List<RadioButtonViewHolder> list = new ArrayList<>();
        if (selectedUsers.getValue() != null) {
            for (RadioButtonViewHolder item : selectedUsers.getValue()) {
                list.add(RadioButtonViewHolder.copy$default(item, 0, 0, null, null, !invalidEmails.contains(item.email), false, false, false, 239));
            }
        }
        selectedUsers.setValue(list);
    }

    public static void refreshShareUsers(ShareViewModel viewModel) {
        viewModel.isUpdate.setValue(Boolean.TRUE);
    }

    /** Sets the confirmed pin state of the user in users. */
    public static void updateFavorite(ShareViewModel viewModel, RadioButtonViewHolder user, boolean favorite) {
        List<RadioButtonViewHolder> list = new ArrayList<>();
        if (viewModel.users.getValue() != null) {
            for (RadioButtonViewHolder item : viewModel.users.getValue()) {
                list.add(item.id == user.id ? RadioButtonViewHolder.copy$default(item, 0, 0, null, null, false, false, favorite, favorite, 63) : item);
            }
        }
        viewModel.users.setValue(list);
    }
}
