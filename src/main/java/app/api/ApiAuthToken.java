/*
 * Immutable holder for a token string and its type, which Gson maps to the JSON keys token and
 * type. The constructor sets both fields, and the getters return them unchanged.
 */
package app.api;

import com.google.gson.annotations.SerializedName;

public final class ApiAuthToken {
    @SerializedName("token")
    private final String token;
    @SerializedName("type")
    private final String type;

    public ApiAuthToken(String type, String token) {
        this.type = type;
        this.token = token;
    }

    public final String getToken() {
        return this.token;
    }

    public final String getType() {
        return this.type;
    }
}
