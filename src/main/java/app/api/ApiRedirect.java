/*
 * Holds one redirect URL string that Gson reads from the key redirectUrl.
 */
package app.api;

import com.google.gson.annotations.SerializedName;

public final class ApiRedirect {
    @SerializedName("redirectUrl")
    private String redirectUrl;

    public final String getRedirectUrl() {
        return this.redirectUrl;
    }
}
