/*
 * Handles a tap on a role row by marking that role checked in the adapter and reporting it through
 * the holder's role callback.
 */
package app.ui.role;

import android.view.View;

import app.role.Role;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Objects;

public final class RoleClickListener implements View.OnClickListener {
    public final RoleListAdapter.RoleViewHolder roleHolder;
    public final Role role;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        RoleListAdapter adapter = this.roleHolder.adapter;
        String name = this.role.name;
        Objects.requireNonNull(adapter);
        // Rebuild the list so that only the clicked role is checked
        ArrayList<Role> arrayList = new ArrayList<>();
        // Matching is by name, so all roles sharing the clicked name end up checked.
        for (Role role : adapter.roles) {
            String name2 = role.name;
            arrayList.add(new Role(name2, Intrinsics.areEqual(name2, name)));
        }
        // The list is replaced before the callback runs, so onRoleSelected receives the updated
        // roles.
        adapter.roles = arrayList;
        adapter.notifyDataSetChanged();
        this.roleHolder.onRoleChanged.invoke(this.role.name);
    }

    public RoleClickListener(RoleListAdapter.RoleViewHolder roleViewHolder, Role role) {
        this.roleHolder = roleViewHolder;
        this.role = role;
    }
}
