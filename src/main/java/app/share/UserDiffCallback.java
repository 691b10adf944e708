package app.share;

import androidx.recyclerview.widget.DiffUtil;

import app.groups.GroupItem;
import app.trim.Tag;

import java.util.List;
import java.util.Objects;

/**
 * Diff between the list an adapter shows and the next one. kind tells what the rows are: 0 e-mail
 * chips (same e-mail), 1 team members (same id), 2 groups (same id), 3 all tags and 4 selected tags
 * (same title). Rows are unchanged when they are equal.
 */
public final class UserDiffCallback extends DiffUtil.Callback {
    public final List<?> oldList;
    public final List<?> newList;
    public final int kind;

    public UserDiffCallback(List<?> oldList, List<?> newList, int kind) {
        this.oldList = oldList;
        this.newList = newList;
        this.kind = kind;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Object oldItem = oldList.get(oldItemPosition);
        Object newItem = newList.get(newItemPosition);
        switch (kind) {
            case 0:
                return Objects.equals(((RadioButtonViewHolder) oldItem).email, ((RadioButtonViewHolder) newItem).email);
            case 1:
                return ((RadioButtonViewHolder) oldItem).id == ((RadioButtonViewHolder) newItem).id;
            case 2:
                return ((GroupItem) oldItem).id == ((GroupItem) newItem).id;
            default:
                return Objects.equals(((Tag) oldItem).title, ((Tag) newItem).title);
        }
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return Objects.equals(oldList.get(oldItemPosition), newList.get(newItemPosition));
    }
}
