/*
 * Keeps the direct-share member list in step with the e-mail field. After each edit it stores the
 * text as the view model's search filter, clears the fragment's invalid-e-mail flag and filters
 * the loaded members again.
 */
package app.share;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.List;

/**
 * The typed text filters the team members; editing also clears the invalid-e-mail warning.
 */
public final class EmailTextWatcher implements TextWatcher {
    public final DirectShareFragment fragment;

    public EmailTextWatcher(DirectShareFragment directShareFragment) {
        this.fragment = directShareFragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        ShareViewModel viewModel = this.fragment.getViewModel();
        viewModel.searchFilter = String.valueOf(editable);
        this.fragment.setEmailInvalid(false);
        // The value is null before the members have loaded. In that case only the filter and the
        // flag change, and no filtering runs.
        List<RadioButtonViewHolder> users = viewModel.users.getValue();
        if (users != null) {
            this.fragment.filterUsers(users);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
