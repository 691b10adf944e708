package app.share;

import java.util.Objects;

/**
 * One team member or typed e-mail in the direct-share lists. `valid` turns false for addresses the
 * server rejected; `favorite` is the server's pin state and `pinned` the one shown.
 */
public final class RadioButtonViewHolder {
    public final int index;
    public final int id;
    public final String name;
    public final String email;
    public final boolean valid;
    public final boolean selected;
    public final boolean favorite;
    public final boolean pinned;

    public RadioButtonViewHolder(int index, int id, String name, String email, boolean valid, boolean selected, boolean favorite, boolean pinned) {
        this.index = index;
        this.id = id;
        this.name = name;
        this.email = email;
        this.valid = valid;
        this.selected = selected;
        this.favorite = favorite;
        this.pinned = pinned;
    }

    /** Copy in which each set bit of mask keeps the item's own value for that position. */
    public static RadioButtonViewHolder copy$default(RadioButtonViewHolder user, int index, int id, String name, String email,
            boolean valid, boolean selected, boolean favorite, boolean pinned, int mask) {
        return new RadioButtonViewHolder(
                (mask & 1) != 0 ? user.index : index,
                (mask & 2) != 0 ? user.id : id,
                (mask & 4) != 0 ? user.name : name,
                (mask & 8) != 0 ? user.email : email,
                (mask & 0x10) != 0 ? user.valid : valid,
                (mask & 0x20) != 0 ? user.selected : selected,
                (mask & 0x40) != 0 ? user.favorite : favorite,
                (mask & 0x80) != 0 ? user.pinned : pinned);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RadioButtonViewHolder)) {
            return false;
        }
        RadioButtonViewHolder user = (RadioButtonViewHolder) other;
        return index == user.index && id == user.id && Objects.equals(name, user.name) && Objects.equals(email, user.email)
                && valid == user.valid && selected == user.selected && favorite == user.favorite && pinned == user.pinned;
    }

    @Override
    public int hashCode() {
        return Objects.hash(index, id, name, email, valid, selected, favorite, pinned);
    }
}
