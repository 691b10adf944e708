/*
 * Function that RoleListAdapter receives for a role pick, getting the picked name and the updated
 * list. Picking the localized "other" entry posts a SelectRoleRunnable to the scroll view, sets
 * the save button from the stored custom name and gives that name to the adapter. Any other pick
 * simply enables save. In both cases the list goes into the view model's roles LiveData, whose
 * observer in SelectRoleFragment redraws the adapter.
 */
package com.melvofen.android.role;

import com.melvofen.android.R;

import app.databinding.ScrollableListBinding;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

import kotlin.jvm.internal.Lambda;

import app.ui.role.RoleListAdapter;
import app.ui.role.SelectRoleRunnable;

import java.util.List;
import java.util.Objects;

public final class RoleSelectedCallback extends Lambda implements Function2 {
    public final SelectRoleFragment.AdapterFactory factory;

    public RoleSelectedCallback(SelectRoleFragment.AdapterFactory adapterFactory) {
        super(2);
        this.factory = adapterFactory;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        String str = (String) obj;
        List list = (List) obj2;
        Intrinsics.checkNotNullParameter(str, "role");
        Intrinsics.checkNotNullParameter(list, "listRoles");
        // The match is against the localized string resource, so it uses the current locale's
        // text.
        if (Intrinsics.areEqual(str, this.factory.fragment.getString(R.string.role_other))) {
            SelectRoleFragment roleFragment = this.factory.fragment;
            ScrollableListBinding binding = roleFragment.binding;
            // The binding is null outside the fragment's view lifetime, and this check then
            // throws.
            Intrinsics.checkNotNull(binding);
            binding.scrollView.post(new SelectRoleRunnable(roleFragment));
            boolean z = true;
            // This uses the same two-character rule as the custom text field: a stored name "Al"
            // enables save, while "A" or an empty name disables it.
            if (roleFragment.getViewModel().roleName.length() <= 1) {
                z = false;
            }
            roleFragment.updateSendButton(z);
            RoleListAdapter adapter = roleFragment.getAdapter();
            String str2 = roleFragment.getViewModel().roleName;
            Objects.requireNonNull(adapter);
            Intrinsics.checkNotNullParameter(str2, "customRole");
            adapter.currentRole = str2;
        } else {
            SelectRoleFragment roleFragment3 = this.factory.fragment;
            roleFragment3.updateSendButton(true);
        }
        SelectRoleFragment roleFragment4 = this.factory.fragment;
        // This runs for both branches. Setting the LiveData triggers the fragment's roles
        // observer.
        roleFragment4.getViewModel().roles.setValue(list);
        return Unit.INSTANCE;
    }
}
