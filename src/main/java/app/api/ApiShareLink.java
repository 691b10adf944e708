/*
 * Holds a share link's URL together with an id and a processing flag read from JSON. Only the URL
 * has a getter, while all three fields drive equals, hashCode and toString.
 */
package app.api;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class ApiShareLink {
    @SerializedName("id")
    private int id;
    @SerializedName("is_processing")
    private boolean isProcessing;
    @SerializedName("url")
    private String url;

    public final String getUrl() {
        return this.url;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ApiShareLink) {
                ApiShareLink other2 = (ApiShareLink) other;
                if (this.isProcessing == other2.isProcessing && this.id == other2.id && Intrinsics.areEqual(this.url, other2.url)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Starts from isProcessing as 1 or 0, then folds in id and url. For example, isProcessing
     * true, id 3 and url null give (1*31 + 3)*31 = 1054.
     */
    public int hashCode() {
        int i = this.isProcessing ? 1 : 0;
        int i2 = 0;
        int i3 = i * 31;
        int hashCode = (i3 + Integer.hashCode(this.id)) * 31;
        String str4 = this.url;
        if (str4 != null) {
            i2 = str4.hashCode();
        }
        return hashCode + i2;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ApiShareLink(isProcessing=");
        sb.append(this.isProcessing);
        sb.append(", id=");
        sb.append(this.id);
        sb.append(", url=");
        sb.append(this.url);
        sb.append(")");
        return sb.toString();
    }
}
