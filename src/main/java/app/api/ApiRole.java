/*
 * Pairs two role strings read from the JSON keys roleCustom and rolePreset, either of which may be
 * null. ApiUser reads them through its own null-checking getters.
 */
package app.api;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class ApiRole {
    /**
     * Named customRole in code but roleCustom in JSON, and toString shows the JSON name.
     */
    @SerializedName("roleCustom")
    private String customRole;
    @SerializedName("rolePreset")
    private String presetRole;

    public final String getCustomRole() {
        return this.customRole;
    }

    public final String getPresetRole() {
        return this.presetRole;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ApiRole) {
                ApiRole other2 = (ApiRole) other;
                if (Intrinsics.areEqual(this.customRole, other2.customRole) && Intrinsics.areEqual(this.presetRole, other2.presetRole)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Computes the custom role's hash times 31 plus the preset role's hash, treating null as 0.
     * With both null the result is 0, matching equals on two all-null roles.
     */
    public int hashCode() {
        String str2 = this.customRole;
        int i = 0;
        int hashCode = (str2 != null ? str2.hashCode() : 0) * 31;
        String str4 = this.presetRole;
        if (str4 != null) {
            i = str4.hashCode();
        }
        return hashCode + i;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ApiRole(roleCustom=");
        sb.append(this.customRole);
        sb.append(", rolePreset=");
        sb.append(this.presetRole);
        sb.append(")");
        return sb.toString();
    }
}
