/*
 * Redraws the fragment's group list from the view model each time a true update flag arrives;
 * false or a null list does nothing.
 */
package app.groups;

import java.util.List;

import androidx.lifecycle.Observer;

import kotlin.jvm.internal.Intrinsics;

public final class GroupsUpdateObserver implements Observer {
    public final ShareGroupFragment fragment;

    public GroupsUpdateObserver(ShareGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object obj) {
        List list;
        Boolean bool = (Boolean) obj;
        Intrinsics.checkNotNullExpressionValue(bool, "isUpdate");
        // The list is read when the flag fires, so it includes changes stored before the flag was
        // set.
        if (bool.booleanValue() && (list = this.fragment.getViewModel().groups.getValue()) != null) {
            ShareGroupFragment.updateGroupList(this.fragment, list);
        }
    }
}
