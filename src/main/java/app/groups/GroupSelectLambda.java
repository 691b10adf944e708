/*
 * Handles a group being chosen in the list: given a group id, it updates the share button, stores
 * the id and the matching group's name in the view model, and replaces the groups list with copies
 * in which only that group is flagged selected. Posting a new list, rather than editing items in
 * place, makes the LiveData notify its observers.
 */
package app.groups;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class GroupSelectLambda extends Lambda<Unit> implements Function1<Object, Unit> {
    /**
     * Fragment whose view model and share button are updated.
     */
    public final ShareGroupFragment owner;

    public GroupSelectLambda(ShareGroupFragment fragmentScope) {
        // Arity 1 matches the single group-id argument.
        super(1);
        this.owner = fragmentScope;
    }

    @Override
    public Unit invoke(Object obj) {
        // The argument must be a Number; its int value is the group id.
        int intValue = ((Number) obj).intValue();
        ShareGroupFragment fragmentScope = this.owner;
        ShareGroupFragment shareGroupFragment = fragmentScope;
        shareGroupFragment.updateShareButton(intValue);
        GroupsViewModel viewModel = fragmentScope.getViewModel();
        // The id is stored even if no group in the list has it.
        viewModel.selectedGroupId = intValue;
        MutableLiveData<List<GroupItem>> mutableLiveData = viewModel.groups;
        Object obj2 = null;
        List list = (List) mutableLiveData.getValue();
        if (list != null) {
            Iterator it = list.iterator();
            // Linear search that stops at the first item whose id matches.
            while (true) {
                if (it.hasNext()) {
                    Object next = it.next();
                    if (((GroupItem) next).id == intValue) {
                        obj2 = next;
                        break;
                    }
                } else {
                    break;
                }
            }
            GroupItem groupItem = (GroupItem) obj2;
            if (groupItem != null) {
                // obj2 is reused: it first holds the matched item, then its name; with no match or
                // no list it stays null.
                obj2 = groupItem.name;
            }
        }
        // E.g. a list of ids 5 and 7 with id 7 chosen gives the name of item 7; id 9 gives null.
        viewModel.selectedGroupName = (String) obj2;
        GroupsViewModel viewModel2 = fragmentScope.getViewModel();
        Objects.requireNonNull(viewModel2);
        ArrayList<GroupItem> arrayList = new ArrayList<>();
        MutableLiveData<List<GroupItem>> mutableLiveData2 = viewModel2.groups;
        List list2 = (List) mutableLiveData2.getValue();
        if (list2 != null) {
            // Only the chosen group stays marked as selected
            for (Object next2 : (Iterable) list2) {
                GroupItem groupItem2 = (GroupItem) next2;
                if (groupItem2.id == intValue) {
                    // The true in this position is the selected flag; the same position gets false
                    // for every other item.
                    groupItem2 = GroupItem.copy(groupItem2, 0, null, 0, null, false, true, false, false, 223);
                } else {
                    groupItem2 = GroupItem.copy(groupItem2, 0, null, 0, null, false, false, false, false, 223);
                }
                arrayList.add(groupItem2);
            }
        }
        // If the list was null, an empty list is posted here rather than null.
        mutableLiveData2.setValue(arrayList);
        return Unit.INSTANCE;
    }
}
