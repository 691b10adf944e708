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

/**
 * Adapter for the selected-email chips. Each chip shows its email and, for an invalid address, an
 * error background and a warning. Clicks reach onUserClick.
 */
public final class EmailUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public final h9.l_2<RadioButtonViewHolder, x8.j_2> onUserClick;
    /**
     * previousUsers holds the list the last diff was computed from. It starts as y8.m_2.d and is
     * replaced by the caller after each diff.
     */
    public List<RadioButtonViewHolder> previousUsers;
    public List<RadioButtonViewHolder> users;

    public final class EmailViewHolder extends RecyclerView.ViewHolder {
        public final h9.l_2<Integer, x8.j_2> clickListener;
        public final TextView emailText;
        public final ConstraintLayout userLayout;
        public final TextView warningText;

        public EmailViewHolder(View view, h9.l_2<? super Integer, x8.j_2> function1) {
            super(view);
            this.clickListener = (h9.l_2<Integer, x8.j_2>) function1;
            View findViewById = view.findViewById(R.id.email_selected_user);
            g2.e_2.g(findViewById, "view.findViewById(R.id.email_selected_user)");
            this.emailText = (TextView) findViewById;
            View findViewById2 = view.findViewById(R.id.cl_selected_user);
            g2.e_2.g(findViewById2, "view.findViewById(R.id.cl_selected_user)");
            this.userLayout = (ConstraintLayout) findViewById2;
            View findViewById3 = view.findViewById(R.id.warn_invalid_email_selected_user);
            g2.e_2.g(findViewById3, "view.findViewById(R.id.w…alid_email_selected_user)");
            this.warningText = (TextView) findViewById3;
        }
    }

    public EmailUsersAdapter(Context context2, List<RadioButtonViewHolder> list, h9.l_2<? super RadioButtonViewHolder, x8.j_2> function1) {
        this.context = context2;
        this.users = list;
        this.onUserClick = (h9.l_2<RadioButtonViewHolder, x8.j_2>) function1;
        this.previousUsers = y8.m_2.d;
    }

    @Override
    public int getItemCount() {
        return this.users.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position has its own view type, so a holder is only reused for the same position.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        g2.e_2.h(holder, "holder");
        EmailViewHolder emailViewHolder = (EmailViewHolder) holder;
        Context context2 = this.context;
        g2.e_2.h(context2, "context");
        RadioButtonViewHolder radioButtonViewHolder = this.users.get(position);
        emailViewHolder.emailText.setText(radioButtonViewHolder.email);
        // Invalid entries get bg_email_user_error and a visible warning (0 is VISIBLE, 8 is GONE).
        emailViewHolder.userLayout.setBackground(q.a_2.c_2.b(context2, radioButtonViewHolder.valid ? R.drawable.bg_email_user : R.drawable.bg_email_user_error));
        emailViewHolder.warningText.setVisibility(radioButtonViewHolder.valid ? 8 : 0);
        // A new listener is set on every bind, so the captured position matches the current
        // binding.
        emailViewHolder.userLayout.setOnClickListener(new EmailItemClickListener(emailViewHolder, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        g2.e_2.h(viewGroup, "parent");
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_share_direct_email, viewGroup, false);
        g2.e_2.g(inflate, "view");
        // Maps a clicked position to its user and forwards it to onUserClick
        final class UserClickLambda extends i9.h_2 implements h9.l_2 {
            @Override
            public Object k(Object o) {
                int position = ((Number) o).intValue();
                EmailUsersAdapter adapter = EmailUsersAdapter.this;
                // The user is looked up in the current users list at click time, not in the list
                // that was bound.
                RadioButtonViewHolder user = adapter.users.get(position);
                adapter.onUserClick.k(user);
                return x8.j_2.a;
            }

            public UserClickLambda() {
                super(1);
            }
        }
        UserClickLambda userClickLambda = new UserClickLambda();
        return new EmailViewHolder(inflate, userClickLambda);
    }
}
