/*
 * Holds a user profile parsed from JSON, with nested service level, team and role objects. The
 * role and team getters flatten those nested objects and return null when a nested object is
 * missing, instead of failing. No equals or hashCode is defined, so instances compare by identity.
 */
package app.api;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class ApiUser {
    @SerializedName("email")
    private String email;
    @SerializedName("service_level")
    private ApiServiceLevel serviceLevel;
    @SerializedName("team")
    private ApiTeam team;
    @SerializedName("role")
    private ApiRole role;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("token")
    private String token;

    public final String getEmail() {
        return this.email;
    }

    public final String getFirstName() {
        return this.firstName;
    }

    public final String getLastName() {
        return this.lastName;
    }

    /**
     * Returns null when the role object was absent from the payload; otherwise returns its custom
     * role. getPresetRole and getTeamName below follow the same pattern.
     */
    public final String getCustomRole() {
        ApiRole apiRole = this.role;
        if (apiRole != null) {
            return apiRole.getCustomRole();
        }
        return null;
    }

    public final String getPresetRole() {
        ApiRole apiRole = this.role;
        if (apiRole != null) {
            return apiRole.getPresetRole();
        }
        return null;
    }

    public final ApiServiceLevel getServiceLevel() {
        return this.serviceLevel;
    }

    public final String getTeamName() {
        ApiTeam apiTeam = this.team;
        if (apiTeam != null) {
            return apiTeam.getName();
        }
        return null;
    }

    public final String getUserId() {
        return this.userId;
    }

    /**
     * Serializes the whole object with a fresh Gson, so the output is JSON with the annotated
     * keys. Under Gson defaults, null fields are left out.
     */
    public String toString() {
        String json = new Gson().toJson((Object) this);
        Intrinsics.checkNotNullExpressionValue(json, "Gson().toJson(this)");
        return json;
    }
}
