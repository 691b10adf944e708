/*
 * Shows share recipients in a RecyclerView, one RadioButtonViewHolder per row, each with a radio
 * button and a pin icon. Rows are always bound from users. submitUsers swaps in a new list and
 * dispatches a DiffUtil result computed against currentUsers, the list submitted last. Every
 * holder is handed a ToggleSelectionListener and a TogglePinListener, and both look the user up by
 * id in users. The selection one rewrites the list through setUserSelected and then reports the
 * new state through onUserCheckedChange. The pin one only reports the flipped pinned flag through
 * onUserPinChange.
 */
package app.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.melvofen.android.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public final class ShareUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list rows are bound from; the shown methods replace it whole through submitUsers rather
     * than editing it in place.
     */
    public List<RadioButtonViewHolder> users;
    /**
     * Baseline for the next diff. It starts empty, so the first submitUsers treats every row as
     * inserted.
     */
    public List<RadioButtonViewHolder> currentUsers;

    public final Function2<RadioButtonViewHolder, Boolean, Unit> onUserCheckedChange;

    public final Function2<RadioButtonViewHolder, Boolean, Unit> onUserPinChange;

    public ShareUsersAdapter(Context context, List<RadioButtonViewHolder> users,
                             Function2<? super RadioButtonViewHolder, ? super Boolean, Unit> onUserCheckedChange,
                             Function2<? super RadioButtonViewHolder, ? super Boolean, Unit> onUserPinChange) {
        this.onUserCheckedChange = (Function2<RadioButtonViewHolder, Boolean, Unit>) onUserCheckedChange;
        this.onUserPinChange = (Function2<RadioButtonViewHolder, Boolean, Unit>) onUserPinChange;
        this.users = users;
        this.currentUsers = CollectionsKt.emptyList();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only reuses a holder for the same
        // position, and onCreateViewHolder receives the position as its type.
        return position;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UserViewHolder userViewHolder = (UserViewHolder) holder;
        // For example, position 2 of 3 rows is last, which hides the divider below it.
        boolean isLastItem = users.size() == position + 1;
        RadioButtonViewHolder userItem = users.get(position);

        userViewHolder.selectedRadio.setChecked(userItem.selected);
        // The icon shows for rows that are selected, favorite or pinned; its drawable depends only
        // on pinned.
        boolean itemVisible = userItem.selected || userItem.favorite || userItem.pinned;
        userViewHolder.pinIcon.setVisibility(itemVisible ? View.VISIBLE : View.GONE);
        userViewHolder.pinIcon.setImageDrawable(ContextCompat.getDrawable(userViewHolder.pinIcon.getContext(),
                userItem.pinned ? R.drawable.ic_pinned : R.drawable.ic_unpinned));


        userViewHolder.nameText.setText(userItem.name);
        userViewHolder.emailText.setText(userItem.email);

        // Listeners are attached again on every bind, so they carry the item from the latest bind.
        userViewHolder.pinIcon.setOnClickListener(new RemoveUserClickListener(userViewHolder, userItem));
        userViewHolder.itemContainer.setOnClickListener(new UserCheckClickListener(userViewHolder, userItem));
        userViewHolder.divider.setVisibility(isLastItem ? View.GONE : View.VISIBLE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_share_direct_users, viewGroup, false);
        // Each holder gets its own pair of listeners. Both read the adapter's users when clicked,
        // not when the holder is created.
        return new UserViewHolder(view, new ToggleSelectionListener(), new TogglePinListener());
    }

    public final void submitUsers(@NotNull List<RadioButtonViewHolder> users) {
        this.users = users;
        // The old side is currentUsers and the new side is users. So currentUsers must move
        // forward only after the diff is computed, or the diff would compare the new list with
        // itself.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff((DiffUtil.Callback)(new UserDiffCallback(currentUsers, users, 1)));
        currentUsers = this.users;
        // Dispatching last means the new users list is already in place when RecyclerView asks for
        // counts and binds.
        result.dispatchUpdatesTo((RecyclerView.Adapter)this);
    }

    public final void setUserSelected(int position, boolean selected) {
        List updatedUsers = new ArrayList();
        int index = 0;

        for (Object item : (Iterable)this.users) {
            // index is already incremented at the compare, so index - 1 equals current; with
            // position 2 the third row is copied. The negative check catches the counter wrapping
            // past Integer.MAX_VALUE.
            int current = index++;
            if (current < 0) {
                CollectionsKt.throwIndexOverflow();
            }

            RadioButtonViewHolder user = (RadioButtonViewHolder)item;
            if (index - 1 == position) {
                // Mask 223 is binary 11011111, with only bit 5 clear, so the copy keeps every
                // field of user except the sixth, selected, which takes the new value. A position
                // outside the list changes no row, and the unchanged list is resubmitted.
                user = RadioButtonViewHolder.copy$default(user, 0, 0, (String)null, (String)null, false, selected, false, false, 223);
            }

            updatedUsers.add(user);
        }

        this.submitUsers((List)updatedUsers);
    }

    public final class UserViewHolder extends RecyclerView.ViewHolder {
        public final ConstraintLayout itemContainer;
        public final RadioButton selectedRadio;
        public final TextView nameText;
        public final TextView emailText;
        public final ImageView pinIcon;
        public final View divider;
        public final Function1<RadioButtonViewHolder, Unit> onRowClick;
        public final Function1<RadioButtonViewHolder, Unit> onPinClick;

        public UserViewHolder(@NotNull View view, @NotNull Function1<? super RadioButtonViewHolder, Unit> onRowClick, @NotNull Function1<? super RadioButtonViewHolder, Unit> onPinClick) {
            super(view);
            this.onRowClick = (Function1<RadioButtonViewHolder, Unit>) onRowClick;
            this.onPinClick = (Function1<RadioButtonViewHolder, Unit>) onPinClick;
            // Views are looked up once per holder in the inflated row layout; each cast assumes
            // the id names a view of that type.
            View child = view.findViewById(R.id.cl_item_user);
            this.itemContainer = (ConstraintLayout)child;
            child = view.findViewById(R.id.text_name_user);
            this.nameText = (TextView)child;
            child = view.findViewById(R.id.text_email_user);
            this.emailText = (TextView)child;
            child = view.findViewById(R.id.divider);
            this.divider = child;
            child = view.findViewById(R.id.rb_user);
            this.selectedRadio = (RadioButton)child;
            child = view.findViewById(R.id.img_pin);
            this.pinIcon = (ImageView)child;
        }
    }

    /**
     * Reports a pin toggle for the clicked user.
     */
    private final class TogglePinListener extends Lambda<Unit> implements Function1<RadioButtonViewHolder, Unit> {
        TogglePinListener() {
            // Arity 1: the lambda takes one argument, the clicked user.
            super(1);
        }

        @Override
        public Unit invoke(RadioButtonViewHolder radioButtonViewHolder) {
            RadioButtonViewHolder pinListener = radioButtonViewHolder;
            Iterable indexToRemove = (Iterable) users;
            Object flist = null;
            Iterator iterator = indexToRemove.iterator();

            // Finds the first row in users with the clicked user's id and reads pinned from that
            // row rather than from the clicked object. The id must still be in users, since a
            // missing one makes position -1.
            while (iterator.hasNext()) {
                Object element = iterator.next();
                RadioButtonViewHolder it = (RadioButtonViewHolder) element;
                boolean matches = it.id == pinListener.id;
                if (matches) {
                    flist = element;
                    break;
                }
            }

            RadioButtonViewHolder foundUser = (RadioButtonViewHolder) flist;
            int position = kotlin.collections.CollectionsKt.indexOf((List) indexToRemove, foundUser);
            if (users.get(position).pinned) {
                // Only the flipped value is reported; this listener does not change users.
                onUserPinChange.invoke(pinListener, false);
            } else {
                onUserPinChange.invoke(pinListener, true);
            }

            return Unit.INSTANCE;
        }
    }

    private final class ToggleSelectionListener extends Lambda implements Function1 {

        ToggleSelectionListener() {
            super(1);
        }

        public Object invoke(Object arg) {
            RadioButtonViewHolder user = (RadioButtonViewHolder) arg;
            Iterable indexToRemove = (Iterable) users;
            Object flist = null;
            Iterator iterator = indexToRemove.iterator();

            while (iterator.hasNext()) {
                Object element = iterator.next();
                RadioButtonViewHolder it = (RadioButtonViewHolder) element;
                boolean matches = it.id == user.id;
                if (matches) {
                    flist = element;
                    break;
                }
            }

            RadioButtonViewHolder foundUser = (RadioButtonViewHolder) flist;
            int position = kotlin.collections.CollectionsKt.indexOf((List) indexToRemove, foundUser);
            // Toggle selection state
            if (users.get(position).selected) {
                // The list is rewritten and resubmitted before the callback fires, so the adapter
                // already shows the new selection when onUserCheckedChange runs.
                setUserSelected(position, false);
                onUserCheckedChange.invoke(user, false);
            } else {
                setUserSelected(position, true);
                onUserCheckedChange.invoke(user, true);
            }
            return Unit.INSTANCE;
        }
    }
}
