/*
 * Exposes a single salt string from the JSON key salt through its getter.
 */
package app.api;

import com.google.gson.annotations.SerializedName;

public final class ApiSalt {
    @SerializedName("salt")
    private final String salt = null;

    public final String getSalt() {
        return this.salt;
    }
}
