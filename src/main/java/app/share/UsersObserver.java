/*
 * Observer of the users list. It pushes each new list into the fragment's email adapter as a
 * DiffUtil-computed update, then enables and recolors the share button depending on whether the
 * list has entries. Both users and previousUsers on the adapter end up pointing at the new list,
 * so the next diff starts from it.
 */
package app.share;

import android.content.Context;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DiffUtil;

import app.databinding.ShareEmailBinding;

import com.melvofen.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class UsersObserver implements Observer<List<? extends RadioButtonViewHolder>> {
    public final DirectShareFragment fragment;

    @Override
    public final void onChanged(List<? extends RadioButtonViewHolder> list) {
        boolean enabled = false;
        int color;
        int color3;
        List<RadioButtonViewHolder> list2 = (List<RadioButtonViewHolder>) list;
        DirectShareFragment fragment = this.fragment;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(list2, "usersList");
        EmailUsersAdapter emailUsersAdapter = fragment.getEmailChipsAdapter();
        Objects.requireNonNull(emailUsersAdapter);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(list2, "emailList");
        // users is replaced before dispatching because the rows RecyclerView binds for the
        // dispatched changes are read from this list.
        emailUsersAdapter.users = list2;
        // The diff runs on the calling thread and compares the list from the previous change with
        // the new one.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new UserDiffCallback(emailUsersAdapter.previousUsers, list2, 0));
        // Saved before dispatch so the next change is diffed against this list.
        emailUsersAdapter.previousUsers = emailUsersAdapter.users;
        diffResult.dispatchUpdatesTo(emailUsersAdapter);
        DirectShareFragment fragment2 = this.fragment;
        Objects.requireNonNull(fragment2);
        ArrayList arrayList = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(list2, 10));
        for (RadioButtonViewHolder radioButtonViewHolder : list2) {
            arrayList.add(radioButtonViewHolder.email);
        }
        // The share button is enabled only while at least one email is selected
        boolean hasEmails = !arrayList.isEmpty();
        // The enabled state uses main_melvofen_color and the disabled state uses
        // btn_share_disable_color.
        Context context = fragment2.requireContext();
        color = androidx.core.content.ContextCompat.getColor(context, R.color.main_melvofen_color);
        color3 = androidx.core.content.ContextCompat.getColor(fragment2.requireContext(), R.color.btn_share_disable_color);
        ShareEmailBinding binding = fragment2.getBinding();
        if (binding == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }
        TextView textView = binding.include.shareButton;
        // An empty list gives the disabled color and setEnabled(false); a list of one or more
        // users gives the main color and setEnabled(true).
        if (hasEmails) {
            textView.setTextColor(color);
            enabled = true;
        } else {
            textView.setTextColor(color3);
        }
        textView.setEnabled(enabled);
    }

    public UsersObserver(DirectShareFragment fragment2) {
        this.fragment = fragment2;
    }
}
