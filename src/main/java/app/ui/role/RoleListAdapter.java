/*
 * Shows a selectable list of roles as rounded settings rows, with a free-text field for the
 * "other" role. The adapter holds the roles list and the shared currentRole text.
 * onCreateViewHolder wires each RoleViewHolder to two callbacks that forward to the constructor's
 * onRoleSelected and onOtherRoleSelected. Taps go through RoleClickListener, which rebuilds roles
 * and then fires the role callback. Text edits go through a RoleTextWatcher attached in
 * onBindViewHolder.
 */
package app.ui.role;

import android.content.Context;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.role.Role;

import com.melvofen.android.R;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Lambda;

import java.util.List;

import kotlin.Unit;

import kotlin.collections.EmptyList;

public final class RoleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    /**
     * Receives the chosen role name and the adapter's roles list as it is when the row callback
     * runs.
     */
    public final Function2<String, List<Role>, Unit> onRoleSelected;
    /**
     * Receives the free text that OtherRoleSelectedLambda forwards.
     */
    public final Function1<String, Unit> onOtherRoleSelected;

    /**
     * Starts empty, so no rows show until a list is assigned.
     */
    public List<Role> roles = EmptyList.INSTANCE;
    /**
     * Text placed in the free-text field of every bound row, not just the "other" one.
     */
    public String currentRole = "";

    public RoleListAdapter(Context context, Function2<? super String, ? super List<Role>, Unit> onRoleSelected, Function1<? super String, Unit> onOtherRoleSelected) {
        this.context = context;
        // The unchecked casts narrow the wildcard function types so they can be invoked with
        // String and List arguments.
        this.onRoleSelected = (Function2<String, List<Role>, Unit>) (Function2) onRoleSelected;
        this.onOtherRoleSelected = (Function1<String, Unit>) onOtherRoleSelected;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.roles.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Intrinsics.checkNotNullParameter(viewHolder, "holder");
        RoleViewHolder holder = (RoleViewHolder) viewHolder;
        Context context = this.context;
        Intrinsics.checkNotNullParameter(context, "context");
        Role role = this.roles.get(i);
        holder.roleText.setText(role.name);
        // Visibility for the free-text field. It starts as GONE and becomes VISIBLE only for the
        // checked "other" role.
        int i2 = View.GONE;
        // A single-item list takes this first branch, so its row gets the top background and a
        // visible divider.
        if (i == 0) {
            holder.divider.setVisibility(View.VISIBLE);
            holder.roleContainer.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.bg_settings_item_top));
        } else if (i + 1 == this.roles.size()) {
            holder.divider.setVisibility(View.GONE);
            holder.roleContainer.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.bg_settings_item_bottom));
        } else {
            holder.divider.setVisibility(View.VISIBLE);
            holder.roleContainer.setBackground(androidx.core.content.ContextCompat.getDrawable(context, android.R.color.white));
        }
        holder.checkIcon.setVisibility(role.isChecked ? View.VISIBLE : View.GONE);
        EditText editText = holder.roleEdit;
        // The free-text field is shown only for the checked "other" role
        if (Intrinsics.areEqual(role.name, context.getString(R.string.role_other)) && role.isChecked) {
            i2 = View.VISIBLE;
        }
        editText.setVisibility(i2);
        // The old watcher is removed before setText so that filling in currentRole does not
        // trigger it.
        if (holder.textWatcher != null) {
            holder.roleEdit.removeTextChangedListener(holder.textWatcher);
        }
        holder.roleEdit.setText(this.currentRole);
        EditText editText2 = holder.roleEdit;
        // Puts the cursor after the last character.
        editText2.setSelection(editText2.getText().toString().length());
        // A new listener is set on every bind so that it refers to the role now at this position.
        holder.roleContainer.setOnClickListener(new RoleClickListener(holder, role));
        // The watcher is kept on the holder so the next bind can detach it before rebinding.
        holder.textWatcher = new RoleTextWatcher(holder);
        holder.roleEdit.addTextChangedListener(holder.textWatcher);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_role, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        // Forwards a picked role to onRoleSelected together with the adapter's roles at call time.
        final class RoleSelectedLambda extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                String role = (String) o;
                Intrinsics.checkNotNullParameter(role, "role");
                RoleListAdapter roleListAdapter = RoleListAdapter.this;
                roleListAdapter.onRoleSelected.invoke(role, roleListAdapter.roles);
                return Unit.INSTANCE;
            }

            public RoleSelectedLambda() {
                super(1);
            }
        }
        RoleSelectedLambda roleSelected = new RoleSelectedLambda();
        // Forwards the free text unchanged to onOtherRoleSelected.
        final class OtherRoleSelectedLambda extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                String otherRole = (String) o;
                Intrinsics.checkNotNullParameter(otherRole, "otherRole");
                RoleListAdapter.this.onOtherRoleSelected.invoke(otherRole);
                return Unit.INSTANCE;
            }

            public OtherRoleSelectedLambda() {
                super(1);
            }
        }
        OtherRoleSelectedLambda otherRoleSelected = new OtherRoleSelectedLambda();
        return new RoleViewHolder(view, roleSelected, otherRoleSelected);
    }

    /**
     * Each position is its own view type, so RecyclerView only reuses a holder for the same
     * position.
     */
    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int i) {
        return i;
    }

    /**
     * Caches the row views and the two callbacks. textWatcher tracks the watcher currently
     * attached to roleEdit.
     */
    public final class RoleViewHolder extends RecyclerView.ViewHolder {
        public final RoleListAdapter adapter;
        public final Function1<String, Unit> onOtherRoleChanged;
        public final Function1<String, Unit> onRoleChanged;
        public final ImageView checkIcon;
        public final View divider;
        public final EditText roleEdit;
        public final ConstraintLayout roleContainer;
        public final TextView roleText;
        private TextWatcher textWatcher;

        public RoleViewHolder(View view, Function1<? super String, Unit> onRoleChanged, Function1<? super String, Unit> onOtherRoleChanged) {
            super(view);
            // Keeps the outer adapter so RoleClickListener can rebuild its roles list.
            this.adapter = RoleListAdapter.this;
            this.onRoleChanged = (Function1<String, Unit>) onRoleChanged;
            this.onOtherRoleChanged = (Function1<String, Unit>) onOtherRoleChanged;
            View findViewById = view.findViewById(R.id.text_role);
            Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.text_role)");
            this.roleText = (TextView) findViewById;
            View findViewById2 = view.findViewById(R.id.cl_role);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.cl_role)");
            this.roleContainer = (ConstraintLayout) findViewById2;
            View findViewById3 = view.findViewById(R.id.icon_role_check);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.icon_role_check)");
            this.checkIcon = (ImageView) findViewById3;
            View findViewById4 = view.findViewById(R.id.et_role);
            Intrinsics.checkNotNullExpressionValue(findViewById4, "view.findViewById(R.id.et_role)");
            this.roleEdit = (EditText) findViewById4;
            View findViewById5 = view.findViewById(R.id.divider_role);
            Intrinsics.checkNotNullExpressionValue(findViewById5, "view.findViewById(R.id.divider_role)");
            this.divider = findViewById5;
        }
    }
}
