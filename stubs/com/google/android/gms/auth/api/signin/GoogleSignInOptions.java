// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInOptions (no sign-in service is rebuilt).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /**
     * This default asks for no profile, while the library's default sign-in requests the user ID
     * and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, false, null);

    public final boolean email;
    public final boolean profile;
    public final String serverClientId;

    GoogleSignInOptions(boolean email, boolean profile, String serverClientId) {
        this.email = email;
        this.profile = profile;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private boolean email;
        private boolean profile;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            this.email = options.email;
            this.profile = options.profile;
            this.serverClientId = options.serverClientId;
        }

        public Builder requestEmail() {
            this.email = true;
            return this;
        }

        public Builder requestProfile() {
            this.profile = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email, profile, serverClientId);
        }
    }
}
