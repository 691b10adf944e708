/*
 * Holds the list of UserEmail entries that Gson reads from the JSON key members. Equality, hashing
 * and toString depend on that list alone, so both order and every element matter.
 */
package app.api;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ApiUserEmail {
    @SerializedName("members")
    private List<UserEmail> members;

    public final List<UserEmail> getMembers() {
        return this.members;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ApiUserEmail) {
                ApiUserEmail other2 = (ApiUserEmail) other;
                if (Intrinsics.areEqual(this.members, other2.members)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * A null list hashes to 0; otherwise this returns the list's own element-by-element hash.
     */
    public int hashCode() {
        List<UserEmail> list = this.members;
        return list != null ? list.hashCode() : 0;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ApiUserEmail(members=");
        sb.append(this.members);
        sb.append(")");
        return sb.toString();
    }
}
