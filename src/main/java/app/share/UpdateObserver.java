/*
 * Observer that, when isUpdate turns true, passes the view model's current users list to the
 * fragment's filterUsers. False values, or a users holder with no value yet, do nothing.
 */
package app.share;

import androidx.lifecycle.Observer;

import java.util.List;

public final class UpdateObserver implements Observer<Boolean> {
    public final DirectShareFragment fragment;

    @Override
    public final void onChanged(Boolean bool) {
        Boolean bool2 = bool;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bool2, "isUpdate");
        if (bool2.booleanValue()) {
            DirectShareFragment fragment2 = this.fragment;
            String TAG = DirectShareFragment.TAG;
            // The users list is read at notification time rather than being carried with the flag.
            List<RadioButtonViewHolder> value = fragment2.getViewModel().users.getValue();
            if (value != null) {
                this.fragment.filterUsers(value);
            }
        }
    }

    public UpdateObserver(DirectShareFragment directShareFragment) {
        this.fragment = directShareFragment;
    }
}
