// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignIn (no sign-in service is rebuilt).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class GoogleSignIn {
    private static final String EMAIL = "email", GIVEN_NAME = "given_name", FAMILY_NAME = "family_name", ID_TOKEN = "id_token";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /**
     * The result data the sign-in screen hands back when the user picks this account: its names and an
     * OpenID token (header.payload.signature, unsigned) whose payload names the e-mail, the names and the
     * server client id the sign-in intent asked a token for.
     */
    public static Intent resultFor(Intent signInIntent, String email, String givenName, String familyName) {
        JsonObject payload = new JsonObject();
        payload.addProperty("aud", signInIntent.getStringExtra(GoogleSignInClient.EXTRA_SERVER_CLIENT_ID));
        payload.addProperty(EMAIL, email);
        payload.addProperty(GIVEN_NAME, givenName);
        payload.addProperty(FAMILY_NAME, familyName);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String idToken = b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8)) + ".";
        return new Intent().putExtra(EMAIL, email).putExtra(GIVEN_NAME, givenName).putExtra(FAMILY_NAME, familyName).putExtra(ID_TOKEN, idToken);
    }

    /** The account in the sign-in screen's result data; null when the user picked none (cancelled). */
    public static GoogleSignInAccount accountIn(Intent data) {
        if (data.getStringExtra(EMAIL) == null) return null;
        return new GoogleSignInAccount(data.getStringExtra(EMAIL), data.getStringExtra(GIVEN_NAME), data.getStringExtra(FAMILY_NAME), data.getStringExtra(ID_TOKEN));
    }
}
