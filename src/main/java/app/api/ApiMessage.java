/*
 * Wraps a single message string that Gson reads from the JSON key message. The class has no
 * getter, so the string shows up only through toString, and equality and hashing depend on it
 * alone.
 */
package app.api;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class ApiMessage {
    @SerializedName("message")
    private String message;

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ApiMessage) {
                ApiMessage other2 = (ApiMessage) other;
                if (Intrinsics.areEqual(this.message, other2.message)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * A null message hashes to 0, which matches equals treating two null messages as equal.
     */
    public int hashCode() {
        String str = this.message;
        return str != null ? str.hashCode() : 0;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ApiMessage(message=");
        sb.append(this.message);
        sb.append(")");
        return sb.toString();
    }
}
