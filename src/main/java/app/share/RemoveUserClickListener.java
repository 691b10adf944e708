/*
 * Click handler that passes its bound user to the row holder's onPinClick callback. The user is
 * fixed when the listener is built, and the clicked view is ignored.
 */
package app.share;

import android.view.View;

public final class RemoveUserClickListener implements View.OnClickListener {
    public final ShareUsersAdapter.UserViewHolder holder;
    public final RadioButtonViewHolder user;

    @Override
    public final void onClick(View view) {
        this.holder.onPinClick.invoke(this.user);
    }

    public RemoveUserClickListener(ShareUsersAdapter.UserViewHolder userViewHolder, RadioButtonViewHolder radioButtonViewHolder) {
        this.holder = userViewHolder;
        this.user = radioButtonViewHolder;
    }
}
