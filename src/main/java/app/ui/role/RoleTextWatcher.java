package app.ui.role;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Passes the text of a role row's free-text field to the row's onOtherRoleChanged as it is typed.
 */
public final class RoleTextWatcher implements TextWatcher {
    public final RoleListAdapter.RoleViewHolder holder;

    public RoleTextWatcher(RoleListAdapter.RoleViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        holder.onOtherRoleChanged.invoke(String.valueOf(editable));
    }
}
