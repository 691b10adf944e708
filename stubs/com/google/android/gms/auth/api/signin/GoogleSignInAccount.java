// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInAccount (no sign-in service is rebuilt).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;
    private final String givenName;
    private final String familyName;
    private final String idToken;

    /** Read from the sign-in screen's result data (GoogleSignIn.accountIn). */
    public GoogleSignInAccount(String email, String givenName, String familyName, String idToken) {
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
        this.idToken = idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getIdToken() {
        return idToken;
    }
}
