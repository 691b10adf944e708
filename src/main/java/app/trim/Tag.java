/*
 * Value type for a tag row: numeric id, non-null title and a checked flag. equals, hashCode and
 * toString each cover all three fields.
 */
package app.trim;

public final class Tag {
    public final int id;
    public final String title;
    public final boolean isChecked;

    public Tag(int i, String str, boolean z) {
        // Only the title is checked, and a null title throws NullPointerException before any field
        // is set.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "title");
        this.id = i;
        this.title = str;
        this.isChecked = z;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Tag) {
                Tag tag = (Tag) obj;
                // Two tags that differ only in isChecked are unequal, so toggling the check gives
                // a different value.
                if (this.id == tag.id && kotlin.jvm.internal.Intrinsics.areEqual(this.title, tag.title) && this.isChecked == tag.isChecked) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Example: id 1, title "a" (hash 97), checked gives (31 + 97) * 31 + 1 = 3969.
        int hashCode = Integer.valueOf(this.id).hashCode() * 31;
        String str = this.title;
        int i = 0;
        if (str != null) {
            i = str.hashCode();
        }
        int i2 = (hashCode + i) * 31;
        boolean z = this.isChecked;
        int i3 = z ? 1 : 0;
        return i2 + i3;
    }

    public String toString() {
        StringBuilder a = new StringBuilder("Tag(id=");
        a.append(this.id);
        a.append(", title=");
        a.append(this.title);
        a.append(", isChecked=");
        a.append(this.isChecked);
        a.append(")");
        return a.toString();
    }
}
