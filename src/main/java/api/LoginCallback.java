/*
 * Routes a Retrofit answer to one of two sign-in paths, picked by which constructor built the
 * callback. Without an Activity the answer is the salt step: it goes to saltCallback, which chains
 * a sign-in call and then the profile fetch. With an Activity the answer must carry a redirect
 * URL. Any failure on either path ends in controller.onError.
 */
package api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import java.util.Map;

import app.api.ApiAuthToken;
import app.api.ApiException;
import app.api.ApiRedirect;
import app.api.ApiSalt;
import app.api.callback.CloudApi;
import app.api.callback.CloudApiCallback;
import app.api.callback.MelvofenCloudApiHelper;
import app.api.callback.ResultCallback;
import app.login.AccountHelper;
import app.login.UserProfile;
import reporting.ErrorReporter;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * First answer of a sign-in.
 * Email login (salt.json): the salt goes into the request, which is then signed and sent to
 * sign_in.json with the password hash; the returned token fetches the profile for controller.
 * SSO (sso.json): the returned redirect URL opens in the browser; the sign-in comes back later as
 * a deep link to IntroductionActivity, so controller only ends its loading here.
 */
public final class LoginCallback<T> implements Callback<T> {
    public final ResultCallback<UserProfile> controller;
    public final MelvofenCloudApiHelper.LoginRequest request;
    public final CloudApi api;
    public final Activity activity;

    /**
     * The salt has to be set on request before buildParams runs; a missing hash algorithm is
     * reported and ends the attempt before any sign-in call is made.
     */
    private final CloudApiCallback<ApiSalt> saltCallback = new CloudApiCallback<ApiSalt>() {
        @Override
        public void onSuccess(ApiSalt salt) {
            request.setHashSalt(salt);
            Pair<Map<String, String>, String> params;
            try {
                params = request.buildParams();
            } catch (java.security.NoSuchAlgorithmException e) {
                ErrorReporter.report(e, null, null);
                controller.onError(e);
                return;
            }
            api.signIn(params.first, params.second).enqueue(new CloudApiCallback<ApiAuthToken>() {
                @Override
                public void onSuccess(ApiAuthToken authToken) {
                    // A null token body is not treated as an error; fetchProfile is called with a
                    // null token.
                    AccountHelper.INSTANCE.fetchProfile(authToken != null ? authToken.getToken() : null, controller);
                }

                @Override
                public void onError(Throwable error) {
                    controller.onError(error);
                }
            });
        }

        @Override
        public void onError(Throwable error) {
            controller.onError(error);
        }
    };

    /**
     * Email mode: activity stays null, and onResponse and onFailure test that null to take the
     * salt path.
     */
    public LoginCallback(ResultCallback<UserProfile> controller, MelvofenCloudApiHelper.LoginRequest request, CloudApi api) {
        this.controller = controller;
        this.request = request;
        this.api = api;
        this.activity = null;
    }

    /**
     * SSO mode: request and api stay null, so only the redirect branch may run.
     */
    public LoginCallback(Activity activity, ResultCallback<UserProfile> controller) {
        this.controller = controller;
        this.request = null;
        this.api = null;
        this.activity = activity;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onResponse(Call<T> call, Response<T> response) {
        if (activity == null) {
            // The raw casts hand this call to saltCallback as its ApiSalt call, so this mode must
            // only be used with the salt request.
            saltCallback.onResponse((Call) call, (Response) response);
            return;
        }
        // Unchecked cast, so this mode's call must return an ApiRedirect; Retrofit gives a null
        // body on an error response, which sends it to the else branch.
        ApiRedirect redirect = (ApiRedirect) response.body();
        if (response.isSuccessful() && redirect != null && redirect.getRedirectUrl() != null) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect.getRedirectUrl())));
            controller.onSuccess(null);
        } else {
            // The error carries the HTTP status message and code.
            controller.onError(new ApiException(response.message(), response.code()));
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onFailure(Call<T> call, Throwable error) {
        if (activity == null) {
            saltCallback.onFailure((Call) call, error);
        } else {
            controller.onError(error);
        }
    }
}
