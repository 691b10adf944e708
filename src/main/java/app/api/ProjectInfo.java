/*
 * Describes one project entry with an id, a state, a share status and a list of ShareMethods, as
 * read from JSON inside ApiProjectsInfo. The getters return the parsed values unchanged. equals,
 * hashCode and toString cover all four fields in the same order.
 */
package app.api;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ProjectInfo {
    @SerializedName("id")
    private String id;
    /**
     * Gson parses each element into a ShareMethods object. A missing key leaves this list null
     * rather than empty.
     */
    @SerializedName("shareMethods")
    private List<ShareMethods> shareMethods;
    @SerializedName("shareStatus")
    private String shareStatus;
    @SerializedName("state")
    private String state;

    public final String getId() {
        return this.id;
    }

    public final List<ShareMethods> getShareMethods() {
        return this.shareMethods;
    }

    public final String getShareStatus() {
        return this.shareStatus;
    }

    public final String getState() {
        return this.state;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ProjectInfo) {
                ProjectInfo projectInfo = (ProjectInfo) other;
                if (Intrinsics.areEqual(this.id, projectInfo.id) && Intrinsics.areEqual(this.state, projectInfo.state) && Intrinsics.areEqual(this.shareStatus, projectInfo.shareStatus) && Intrinsics.areEqual(this.shareMethods, projectInfo.shareMethods)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Folds id, state, shareStatus and shareMethods in a multiply-by-31 chain, with nulls as 0.
     * With every field null the result is 0. With only shareMethods set to an empty list it is 1,
     * because an empty List hashes to 1.
     */
    public int hashCode() {
        String str2 = this.id;
        int i = 0;
        int hashCode = (str2 != null ? str2.hashCode() : 0) * 31;
        String str4 = this.state;
        int hashCode2 = (hashCode + (str4 != null ? str4.hashCode() : 0)) * 31;
        String str6 = this.shareStatus;
        int hashCode3 = (hashCode2 + (str6 != null ? str6.hashCode() : 0)) * 31;
        List<ShareMethods> list = this.shareMethods;
        if (list != null) {
            i = list.hashCode();
        }
        return hashCode3 + i;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ProjectInfo(id=");
        sb.append(this.id);
        sb.append(", state=");
        sb.append(this.state);
        sb.append(", shareStatus=");
        sb.append(this.shareStatus);
        sb.append(", shareMethods=");
        sb.append(this.shareMethods);
        sb.append(")");
        return sb.toString();
    }
}
