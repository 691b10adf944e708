/*
 * Holds the ShareGroup list that Gson reads from the JSON key items. equals, hashCode and toString
 * all delegate to that list, so two wrappers match only when their groups match element by
 * element, in order.
 */
package app.api;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ApiShareGroup {
    @SerializedName("items")
    private List<ShareGroup> items;

    public final List<ShareGroup> getItems() {
        return this.items;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ApiShareGroup) {
                ApiShareGroup other2 = (ApiShareGroup) other;
                if (Intrinsics.areEqual(this.items, other2.items)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * A null list hashes to 0, consistent with equals treating two null lists as equal.
     */
    public int hashCode() {
        List<ShareGroup> list = this.items;
        return list != null ? list.hashCode() : 0;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ApiShareGroup(items=");
        sb.append(this.items);
        sb.append(")");
        return sb.toString();
    }
}
