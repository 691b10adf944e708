/*
 * Entry screen for authentication, which when opened from a deep link turns that link into a token
 * response and drives the shared LoginController. A link that fails to parse is only logged. A
 * parsed error goes straight to the controller's error handler. A parsed token starts a profile
 * fetch that reports back to the same controller. loginAndConnect hands an ID token on to
 * LoginActivity, and the back button is ignored.
 */
package com.melvofen.android.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.melvofen.android.R;
import com.melvofen.android.utils.Logger;

import app.api.ApiAuthToken;
import app.api.ApiException;
import app.api.ApiResponse;

import app.login.AbstractAuthenticationActivity;
import app.login.AccountHelper;
import app.login.BackButtonDisableable;

public final class IntroductionActivity extends AbstractAuthenticationActivity implements BackButtonDisableable {
    public final String tag = "IntroductionActivity";

    @Override
    public void loginAndConnect(String idToken) {
        Logger.log(3, this.tag, "onProceedWithLoginAndConnect, idToken present = " + (idToken != null));
        Intent intent = new Intent(this, LoginActivity.class);
        // The token is forwarded but the Google option is switched off on the login screen.
        intent.putExtra(ID_TOKEN_EXTRA, idToken);
        intent.putExtra(INCLUDE_GOOGLE_OPTION_EXTRA, false);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.introduction_activity);
        Intent intent = getIntent();
        Uri deepLink = intent.getData();
        if (deepLink != null) {
            DeepLinkParser deepLinkParser = new DeepLinkParser();
            String url = deepLink.toString();
            ApiResponse<ApiAuthToken> apiResponse;
            try {
                apiResponse = deepLinkParser.parse(url);
            } catch (Exception e) {
                // Returning before startLogin leaves the controller's mode and loading flag
                // untouched when the link cannot be parsed.
                Log.e(deepLinkParser.tag, e.toString());
                return;
            }
            LoginController instance = LoginController.INSTANCE;
            // This has to run before the result is handled, so that error dialogs and navigation
            // use LOGIN mode and the loading state is set.
            instance.startLogin(LoginController.LoginMode.LOGIN);
            if (apiResponse.getError() != null) {
                ApiException error = apiResponse.getError();
                instance.onError(error);
                return;
            }
            if (apiResponse.getSuccess() != null) {
                ApiAuthToken authToken = apiResponse.getSuccess();
                // A success with a null token still calls fetchProfile, passing a null token.
                AccountHelper.INSTANCE.fetchProfile(authToken != null ? authToken.getToken() : null, instance);
            }
        }
    }

    /**
     * The empty body keeps the user on this screen, and the BackButtonDisableable marker satisfies
     * IntroductionFragment's attach check.
     */
    @Override
    public void onBackPressed() {
    }
}
