/*
 * Describes one group entry from an ApiShareGroup list: a type, a numeric id, a name, and archived
 * and favorite flags, all read by Gson. The getters return the fields unchanged. equals, hashCode
 * and toString compare and print the fields in the order type, id, name, isArchived, isFavorite.
 */
package app.api;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class ShareGroup {
    @SerializedName("id")
    private int id;
    @SerializedName("is_archived")
    private boolean isArchived;
    @SerializedName("is_favorite")
    private boolean isFavorite;
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private String type;

    public final int getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final String getType() {
        return this.type;
    }

    public final boolean isArchived() {
        return this.isArchived;
    }

    public final boolean isFavorite() {
        return this.isFavorite;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ShareGroup) {
                ShareGroup shareGroup = (ShareGroup) other;
                if (Intrinsics.areEqual(this.type, shareGroup.type) && this.id == shareGroup.id && Intrinsics.areEqual(this.name, shareGroup.name) && this.isArchived == shareGroup.isArchived && this.isFavorite == shareGroup.isFavorite) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Multiply-by-31 chain over the same five fields as equals, with null strings and false as 0
     * and true as 1. With type and name null, id 4, not archived and favorite, the result is
     * 4*31*31*31 + 1 = 119165.
     */
    public int hashCode() {
        String str2 = this.type;
        int i = 0;
        int hashCode = (str2 != null ? str2.hashCode() : 0) * 31;
        int hashCode2 = (hashCode + Integer.hashCode(this.id)) * 31;
        String str5 = this.name;
        if (str5 != null) {
            i = str5.hashCode();
        }
        int i2 = (hashCode2 + i) * 31;
        boolean z = this.isArchived;
        // Turns isArchived into 1 or 0 in two steps, giving the same value as the ternary used for
        // isFavorite below.
        int i3 = 1;
        if (!z) {
            i3 = 0;
        }
        int i4 = (i2 + i3) * 31;
        return i4 + (this.isFavorite ? 1 : 0);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ShareGroup(type=");
        sb.append(this.type);
        sb.append(", id=");
        sb.append(this.id);
        sb.append(", name=");
        sb.append(this.name);
        sb.append(", isArchived=");
        sb.append(this.isArchived);
        sb.append(", isFavorite=");
        sb.append(this.isFavorite);
        sb.append(")");
        return sb.toString();
    }
}
