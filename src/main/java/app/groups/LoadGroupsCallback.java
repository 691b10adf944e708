/*
 * Receives the result of the load-groups request and turns it into view model state. On success
 * the API items are mapped to GroupItem values, stored in groups, loading is cleared and a
 * groups-changed notice follows. On failure loading is cleared and the error text is parsed as
 * JSON: two known message codes raise the accessDenied or projectProcessing flags, and any other
 * code, or text that is not valid JSON, sets errorMessage to the error's message.
 */
package app.groups;

import androidx.lifecycle.MutableLiveData;

import app.api.ApiShareGroup;
import app.api.ShareGroup;

import app.api.callback.ResultCallback;

import com.melvofen.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class LoadGroupsCallback implements ResultCallback {
    public final GroupsViewModel viewModel;

    public LoadGroupsCallback(GroupsViewModel groupsViewModel) {
        this.viewModel = groupsViewModel;
    }

    @Override
    public void onSuccess(Object obj) {
        // A null response is allowed and leads to groups being set to null.
        ApiShareGroup apiShareGroup = (ApiShareGroup) obj;
        Logger.log(3, "TAG", "get groups success: " + apiShareGroup);
        MutableLiveData<List<GroupItem>> groups = this.viewModel.groups;
        ArrayList arrayList = null;
        if (apiShareGroup != null) {
            Iterable items = apiShareGroup.getItems();
            if (items != null) {
                // Capacity is the collection size when items is a Collection, otherwise 10.
                ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(items, 10));
                int i = 0;
                for (Object item : items) {
                    // Positions start at 1: three items get positions 1, 2 and 3.
                    int i2 = i + 1;
                    // i goes negative only after the counter passes Integer.MAX_VALUE, which is
                    // reported as an index overflow.
                    if (i < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    ShareGroup shareGroup = (ShareGroup) item;
                    String type = shareGroup.getType();
                    int id = shareGroup.getId();
                    String name = shareGroup.getName();
                    // New items are not selected, and both favorite fields start from the server's
                    // isFavorite value.
                    GroupItem groupItem = new GroupItem(i2, type, id, name, shareGroup.isArchived(), false, shareGroup.isFavorite(), shareGroup.isFavorite());
                    arrayList2.add(groupItem);
                    i = i2;
                }
                arrayList = arrayList2;
            }
        }
        // Stored before notifyGroupsChanged, so observers that read groups see the new list.
        groups.setValue(arrayList);
        this.viewModel.isLoading.setValue(Boolean.FALSE);
        GroupsViewModel.notifyGroupsChanged(this.viewModel);
    }

    @Override
    public void onError(Throwable error) {
        try {
            Intrinsics.checkNotNullParameter(error, "error");
            Logger.log(3, "TAG", "get groups failure: " + error);
            this.viewModel.isLoading.setValue(Boolean.FALSE);
            // The error text must be JSON that holds messageCode. If it is not, the error's own
            // message is shown.
            String string = new JSONObject(error.toString()).getString("messageCode");
            // The hash test narrows the match; equals decides it.
            if (string != null) {
                int hashCode = string.hashCode();
                if (hashCode != -2069918086) {
                    if (hashCode == -1316029104 && string.equals("service_level.not_enough")) {
                        // Each known code returns early so errorMessage is not also set.
                        this.viewModel.accessDenied.setValue(Boolean.TRUE);
                        return;
                    }
                } else if (string.equals("form.project.project_shareable.invalid_project_status")) {
                    this.viewModel.projectProcessing.setValue(Boolean.TRUE);
                    return;
                }
            }
            // A messageCode with any other value falls through to the plain error message.
            this.viewModel.errorMessage.setValue(error.getMessage());
        } catch (Throwable thrown) {
            // JSONException covers both unparseable text and a missing messageCode key.
            if (thrown instanceof JSONException) {
                this.viewModel.errorMessage.setValue(error.getMessage());
                return;
            }
            // Any other failure is rethrown unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception (such as a JSONException) without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
