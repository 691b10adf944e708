package com.melvofen.android.login;

import android.net.Uri;

import app.api.ApiAuthToken;
import app.api.ApiException;
import app.api.ApiResponse;

/**
 * Reads the link the cloud's SSO page returns to (IntroductionActivity's intent data). Its query
 * carries either the session ("token", "type") or the failure ("message", "code"), the same
 * fields as the JSON answer of sign_in.json.
 */
public final class DeepLinkParser {
    public final String tag = "DeepLinkParser";

    public ApiResponse<ApiAuthToken> parse(String url) {
        Uri uri = Uri.parse(url);
        String token = uri.getQueryParameter("token");
        if (token != null) {
            return new ApiResponse<>(new ApiAuthToken(uri.getQueryParameter("type"), token), null);
        }
        String message = uri.getQueryParameter("message");
        String code = uri.getQueryParameter("code");
        if (message == null && code == null) {
            throw new IllegalArgumentException("No session and no error in " + url);
        }
        return new ApiResponse<>(null, new ApiException(message, code == null ? 0 : Integer.parseInt(code)));
    }
}
