/*
 * Records a service level as a category, an actual category, a name and an expiry value, all read
 * by Gson from snake_case keys. Only the three strings have getters. expiresAt takes part in
 * equality, hashing and toString but is not otherwise exposed.
 */
package app.api;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class ApiServiceLevel {
    @SerializedName("actual_category")
    private String actualCategory;
    @SerializedName("category")
    private String category;
    /**
     * Kept as the raw JSON number in a long, with no conversion here.
     */
    @SerializedName("expires_at")
    private long expiresAt;
    @SerializedName("name")
    private String name;

    public final String getActualCategory() {
        return this.actualCategory;
    }

    public final String getCategory() {
        return this.category;
    }

    public final String getName() {
        return this.name;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ApiServiceLevel) {
                ApiServiceLevel other2 = (ApiServiceLevel) other;
                if (Intrinsics.areEqual(this.category, other2.category) && Intrinsics.areEqual(this.actualCategory, other2.actualCategory) && Intrinsics.areEqual(this.name, other2.name) && this.expiresAt == other2.expiresAt) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Folds category, actualCategory and name, with null as 0, then adds Long.hashCode(expiresAt),
     * which XORs the high and low 32 bits. An expiresAt of 5 adds 5, while 2^32 adds 1.
     */
    public int hashCode() {
        String str2 = this.category;
        int i = 0;
        int hashCode = (str2 != null ? str2.hashCode() : 0) * 31;
        String str4 = this.actualCategory;
        int hashCode2 = (hashCode + (str4 != null ? str4.hashCode() : 0)) * 31;
        String str6 = this.name;
        if (str6 != null) {
            i = str6.hashCode();
        }
        int i2 = (hashCode2 + i) * 31;
        return i2 + Long.hashCode(this.expiresAt);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ApiServiceLevel(category=");
        sb.append(this.category);
        sb.append(", actualCategory=");
        sb.append(this.actualCategory);
        sb.append(", name=");
        sb.append(this.name);
        sb.append(", expiresAt=");
        sb.append(this.expiresAt);
        sb.append(")");
        return sb.toString();
    }
}
