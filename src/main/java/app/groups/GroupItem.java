/*
 * Immutable row model for a share group. copy follows a mask rule in which a set bit keeps the
 * source's field and a clear bit takes the matching argument; bits 0x1 to 0x80 map to the eight
 * fields in declaration order. Equality, hashing and toString cover all eight fields.
 */
package app.groups;

import java.util.Objects;

public final class GroupItem {

    /**
     * Position key; PinClickListener matches rows by this field, while CheckChangeListener matches
     * by id.
     */
    public final int index;

    public final String type;

    public final int id;

    public final String name;

    public final boolean isArchived;

    public final boolean isChecked;

    /**
     * In bind this only affects whether the pin icon is visible; the drawable follows isPinnedNew.
     */
    public final boolean isPinnedOld;

    /**
     * Chooses the pinned or unpinned drawable and is negated by PinClickListener to give the
     * requested state.
     */
    public final boolean isPinnedNew;

    /**
     * type and name must be non-null; a null throws before any field is set.
     */
    public GroupItem(int i, String str, int i2, String str2, boolean z, boolean z2, boolean z3, boolean z4) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "type");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str2, "name");
        this.index = i;
        this.type = str;
        this.id = i2;
        this.name = str2;
        this.isArchived = z;
        this.isChecked = z2;
        this.isPinnedOld = z3;
        this.isPinnedNew = z4;
    }

    public static GroupItem copy(GroupItem groupItem, int index, String type, int id, String name, boolean isArchived,
            boolean isChecked, boolean isPinnedOld, boolean isPinnedNew, int mask) {
        // For example mask 223 keeps index, type, id, name, isArchived, isPinnedOld and
        // isPinnedNew from groupItem and takes isChecked from the argument.
        int newIndex = (mask & 1) != 0 ? groupItem.index : index;
        // type and name are only ever taken from the source item
        String newType = (mask & 2) != 0 ? groupItem.type : null;
        int newId = (mask & 4) != 0 ? groupItem.id : id;
        String newName = (mask & 8) != 0 ? groupItem.name : null;
        boolean newArchived = (mask & 0x10) != 0 ? groupItem.isArchived : isArchived;
        boolean newChecked = (mask & 0x20) != 0 ? groupItem.isChecked : isChecked;
        boolean newPinnedOld = (mask & 0x40) != 0 ? groupItem.isPinnedOld : isPinnedOld;
        boolean newPinnedNew = (mask & 0x80) != 0 ? groupItem.isPinnedNew : isPinnedNew;
        Objects.requireNonNull(groupItem);
        // Clearing bit 0x2 or 0x8 leaves a null here, which throws.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(newType, "type");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(newName, "name");
        return new GroupItem(newIndex, newType, newId, newName, newArchived, newChecked, newPinnedOld, newPinnedNew);
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof GroupItem) {
                GroupItem groupItem = (GroupItem) other;
                if (this.index == groupItem.index && kotlin.jvm.internal.Intrinsics.areEqual(this.type, groupItem.type) && this.id == groupItem.id
                        && kotlin.jvm.internal.Intrinsics.areEqual(this.name, groupItem.name) && this.isArchived == groupItem.isArchived
                        && this.isChecked == groupItem.isChecked && this.isPinnedOld == groupItem.isPinnedOld
                        && this.isPinnedNew == groupItem.isPinnedNew) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Standard fold with multiplier 31 in field order; booleans add 1 or 0, and null strings
        // add 0.
        int hashCode = Integer.hashCode(this.index) * 31;
        String str = this.type;
        int hashCode2 = (hashCode + (str != null ? str.hashCode() : 0)) * 31;
        int i2 = (Integer.hashCode(this.id) + hashCode2) * 31;
        String str2 = this.name;
        int hashCode3 = (i2 + (str2 != null ? str2.hashCode() : 0)) * 31;
        int i3 = (hashCode3 + (this.isArchived ? 1 : 0)) * 31;
        int i4 = (i3 + (this.isChecked ? 1 : 0)) * 31;
        int i5 = (i4 + (this.isPinnedOld ? 1 : 0)) * 31;
        return i5 + (this.isPinnedNew ? 1 : 0);
    }

    public String toString() {
        // The printed label is GroupSharingItem, not the class name.
        StringBuilder a = new StringBuilder("GroupSharingItem(index=");
        a.append(this.index);
        a.append(", type=");
        a.append(this.type);
        a.append(", id=");
        a.append(this.id);
        a.append(", name=");
        a.append(this.name);
        a.append(", isArchived=");
        a.append(this.isArchived);
        a.append(", isChecked=");
        a.append(this.isChecked);
        a.append(", isPinnedOld=");
        a.append(this.isPinnedOld);
        a.append(", isPinnedNew=");
        a.append(this.isPinnedNew);
        a.append(")");
        return a.toString();
    }
}
