/*
 * Click handler for an email row that passes its bound position, boxed as an Integer, to the
 * holder's click callback. The position is fixed when the listener is created during binding.
 */
package app.share;

import android.view.View;

public final class EmailItemClickListener implements View.OnClickListener {
    public final EmailUsersAdapter.EmailViewHolder holder;
    public final int position;

    @Override
    public final void onClick(View view) {
        this.holder.clickListener.invoke(Integer.valueOf(this.position));
    }

    public EmailItemClickListener(EmailUsersAdapter.EmailViewHolder emailViewHolder, int position) {
        this.holder = emailViewHolder;
        this.position = position;
    }
}
