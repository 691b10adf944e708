/*
 * Keeps the view model's search text in step with the field after each edit and redraws the group
 * list from the groups already loaded; the before-change and on-change hooks do nothing.
 */
package app.groups;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.List;

public final class SearchTextWatcher implements TextWatcher {

    public final ShareGroupFragment fragment;

    public SearchTextWatcher(ShareGroupFragment shareGroupFragment) {
        this.fragment = shareGroupFragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        GroupsViewModel viewModel = this.fragment.getViewModel();
        viewModel.searchText = String.valueOf(editable);
        List<GroupItem> groups = this.fragment.getViewModel().groups.getValue();
        // Before any groups are loaded, edits only store the text.
        if (groups != null) {
            ShareGroupFragment.updateGroupList(this.fragment, groups);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
