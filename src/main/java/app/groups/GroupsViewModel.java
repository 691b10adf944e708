package app.groups;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the group share dialog, kept by the activity so a reopened dialog finds the loaded
 * groups.
 */
public final class GroupsViewModel extends ViewModel {
    public int projectId;
    public String searchText = "";
    /** 0 while no group is chosen; the share button is enabled for a positive id. */
    public int selectedGroupId;
    public String selectedGroupName;

    public final MutableLiveData<List<GroupItem>> groups = new MutableLiveData<>();
    /** True when groups changed and the list must be filtered again. */
    public final MutableLiveData<Boolean> groupsUpdated = new MutableLiveData<>();
    public final MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    public final MutableLiveData<Boolean> shareSuccess = new MutableLiveData<>();
    public final MutableLiveData<String> errorMessage = new MutableLiveData<>();
    public final MutableLiveData<Boolean> showNotFoundDialog = new MutableLiveData<>();
    public final MutableLiveData<Boolean> projectProcessing = new MutableLiveData<>();
    public final MutableLiveData<Boolean> accessDenied = new MutableLiveData<>();
    public final MutableLiveData<Boolean> connectionError = new MutableLiveData<>();

    public static void notifyGroupsChanged(GroupsViewModel viewModel) {
        viewModel.groupsUpdated.setValue(Boolean.TRUE);
    }

    /** Sets the confirmed pin state of the group in groups. */
    public static void updateFavoriteInList(GroupsViewModel viewModel, GroupItem group, boolean favorite) {
        List<GroupItem> list = new ArrayList<>();
        if (viewModel.groups.getValue() != null) {
            for (GroupItem item : viewModel.groups.getValue()) {
                list.add(item.id == group.id ? GroupItem.copy(item, 0, null, 0, null, false, false, favorite, favorite, 63) : item);
            }
        }
        viewModel.groups.setValue(list);
    }
}
