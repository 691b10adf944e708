/*
 * RecyclerView adapter that lists selected email users as rows, each showing the address, with a
 * background and warning that depend on whether the entry is valid. The caller swaps in new lists
 * through users and keeps previousUsers for its diff. A tap travels from the row layout, through
 * EmailItemClickListener with the bound position, to a per-holder lambda. That lambda looks up the
 * user at that position and hands it to onUserClick.
 */
package app.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melvofen.android.R;

import java.util.List;

public final class EmailUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to load row background drawables while binding.
     */
    public final Context context;
    /**
     * Receives the user of a tapped row.
     */
    public final kotlin.jvm.functions.Function1<RadioButtonViewHolder, kotlin.Unit> onUserClick;
    /**
     * previousUsers holds the list the last diff was computed from. It starts as an empty list and is
     * replaced by the caller after each diff.
     */
    public List<RadioButtonViewHolder> previousUsers;
    /**
     * Current list on screen; getItemCount, binding and click lookups all read it.
     */
    public List<RadioButtonViewHolder> users;

    /**
     * Holds the address text, row layout and warning text of one row, plus the position-to-user
     * callback supplied by onCreateViewHolder.
     */
    public final class EmailViewHolder extends RecyclerView.ViewHolder {
        public final kotlin.jvm.functions.Function1<Integer, kotlin.Unit> clickListener;
        public final TextView emailText;
        public final ConstraintLayout userLayout;
        public final TextView warningText;

        /**
         * Each findViewById result is null-checked, so the inflated layout must contain all three
         * ids or construction throws.
         */
        public EmailViewHolder(View view, kotlin.jvm.functions.Function1<? super Integer, kotlin.Unit> function1) {
            super(view);
            this.clickListener = (kotlin.jvm.functions.Function1<Integer, kotlin.Unit>) function1;
            View findViewById = view.findViewById(R.id.email_selected_user);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.email_selected_user)");
            this.emailText = (TextView) findViewById;
            View findViewById2 = view.findViewById(R.id.cl_selected_user);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.cl_selected_user)");
            this.userLayout = (ConstraintLayout) findViewById2;
            View findViewById3 = view.findViewById(R.id.warn_invalid_email_selected_user);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.w…alid_email_selected_user)");
            this.warningText = (TextView) findViewById3;
        }
    }

    public EmailUsersAdapter(Context context2, List<RadioButtonViewHolder> list, kotlin.jvm.functions.Function1<? super RadioButtonViewHolder, kotlin.Unit> function1) {
        this.context = context2;
        this.users = list;
        this.onUserClick = (kotlin.jvm.functions.Function1<RadioButtonViewHolder, kotlin.Unit>) function1;
        // Starting from an empty list means the first diff reports every user as newly inserted.
        this.previousUsers = kotlin.collections.CollectionsKt.emptyList();
    }

    @Override
    public int getItemCount() {
        return this.users.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a holder is only reused for
        // the same position.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(holder, "holder");
        EmailViewHolder emailViewHolder = (EmailViewHolder) holder;
        Context context2 = this.context;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context2, "context");
        RadioButtonViewHolder radioButtonViewHolder = this.users.get(position);
        emailViewHolder.emailText.setText(radioButtonViewHolder.email);
        // Invalid entries get bg_email_user_error and a visible warning.
        emailViewHolder.userLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(context2, radioButtonViewHolder.valid ? R.drawable.bg_email_user : R.drawable.bg_email_user_error));
        emailViewHolder.warningText.setVisibility(radioButtonViewHolder.valid ? View.GONE : View.VISIBLE);
        // A new listener carrying the current position is attached on every bind and replaces the
        // earlier one, so a rebind updates the position reported on click.
        emailViewHolder.userLayout.setOnClickListener(new EmailItemClickListener(emailViewHolder, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_share_direct_email, viewGroup, false);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(inflate, "view");
        // Maps a clicked position to its user and forwards it to onUserClick
        final class UserClickLambda extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
            @Override
            public Object invoke(Object o) {
                int position = ((Number) o).intValue();
                EmailUsersAdapter adapter = EmailUsersAdapter.this;
                // The user is looked up in users when the tap happens, so if users was replaced
                // after binding, the position indexes the newer list.
                RadioButtonViewHolder user = adapter.users.get(position);
                adapter.onUserClick.invoke(user);
                return kotlin.Unit.INSTANCE;
            }

            public UserClickLambda() {
                super(1);
            }
        }
        UserClickLambda userClickLambda = new UserClickLambda();
        return new EmailViewHolder(inflate, userClickLambda);
    }
}
