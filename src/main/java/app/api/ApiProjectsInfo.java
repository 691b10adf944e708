/*
 * Holds the list of ProjectInfo entries that Gson reads from the JSON key success. Equality,
 * hashing and toString depend only on that list.
 */
package app.api;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ApiProjectsInfo {
    /**
     * The field name differs from its key, and toString prints the key, so the output reads
     * ApiProjectsInfo(success=[...]).
     */
    @SerializedName("success")
    private List<ProjectInfo> projects;

    public final List<ProjectInfo> getProjects() {
        return this.projects;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ApiProjectsInfo) {
                ApiProjectsInfo other2 = (ApiProjectsInfo) other;
                if (Intrinsics.areEqual(this.projects, other2.projects)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * A null list hashes to 0; otherwise this returns the list's own hash, which combines each
     * ProjectInfo's hashCode in order.
     */
    public int hashCode() {
        List<ProjectInfo> list = this.projects;
        return list != null ? list.hashCode() : 0;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ApiProjectsInfo(success=");
        sb.append(this.projects);
        sb.append(")");
        return sb.toString();
    }
}
