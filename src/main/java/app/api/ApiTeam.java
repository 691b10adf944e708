/*
 * Holds a team's numeric id, name and expiry value as read from JSON. Only the name has a getter,
 * which ApiUser uses for its team name, while equals and hashCode compare all three fields.
 */
package app.api;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class ApiTeam {
    @SerializedName("expires_at")
    private long expiresAt;
    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name;

    public final String getName() {
        return this.name;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ApiTeam) {
                ApiTeam other2 = (ApiTeam) other;
                if (this.id == other2.id && Intrinsics.areEqual(this.name, other2.name) && this.expiresAt == other2.expiresAt) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Computes Long.hashCode of id, times 31, plus the name's hash (null as 0), times 31, plus
     * Long.hashCode of expiresAt. For id 2, a null name and expiresAt 0, this gives 2*31*31 =
     * 1922.
     */
    public int hashCode() {
        int hashCode = Long.hashCode(this.id) * 31;
        String str2 = this.name;
        int i = 0;
        if (str2 != null) {
            i = str2.hashCode();
        }
        return ((hashCode + i) * 31) + Long.hashCode(this.expiresAt);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ApiTeam(id=");
        sb.append(this.id);
        sb.append(", name=");
        sb.append(this.name);
        sb.append(", expiresAt=");
        sb.append(this.expiresAt);
        sb.append(")");
        return sb.toString();
    }
}
