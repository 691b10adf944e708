/*
 * Row click handler that reports its bound user to the holder's onRowClick. It then sets the row's
 * radio button to the opposite of the user's selected flag, read after that callback returns.
 */
package app.share;

import android.view.View;

public final class UserCheckClickListener implements View.OnClickListener {
    public final ShareUsersAdapter.UserViewHolder holder;
    public final RadioButtonViewHolder user;

    @Override
    public final void onClick(View view) {
        this.holder.onRowClick.invoke(this.user);
        this.holder.selectedRadio.setChecked(!this.user.selected);
    }

    public UserCheckClickListener(ShareUsersAdapter.UserViewHolder userViewHolder, RadioButtonViewHolder radioButtonViewHolder) {
        this.holder = userViewHolder;
        this.user = radioButtonViewHolder;
    }
}
