/*
 * Drives Google sign-in and reports each outcome to the SignInListener held in the static view
 * field. A click listener fetches the server time, and tokenCallback then launches the Google
 * sign-in activity. handleSignInResult reads the returned account and then does one of two things:
 * with forceCreate it hands the ID token straight to signup, otherwise it posts the token to the
 * cloud API, whose reply reaches handleApiToken through OpenIdCallback. When view is null, the
 * handlers store their input in a pending field and set pendingState instead of touching the UI.
 * All of this state is static and shared with the click listeners.
 */
package app.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.melvofen.android.R;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.utils.Logger;

import app.activity.FragmentHostActivity;
import app.api.ApiAuthToken;
import app.api.ApiException;
import app.api.callback.CloudApi;
import app.api.callback.MelvofenCloudApiHelper;
import app.api.callback.ResponseUtils;
import app.api.callback.ResultCallback;
import app.api.callback.ResultCallbackAdapter;
import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import reporting.ErrorReporter;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Objects;

public final class GoogleAuthenticator implements DialogInterface.OnCancelListener {
    /**
     * Request code for every Google sign-in launch, so the host can tell this activity result
     * apart from others.
     */
    private static final int RC_SIGN_IN = 22;
    public static final GoogleAuthenticator INSTANCE = new GoogleAuthenticator();

    // Results kept while no view is attached
    public static ConnectionResult pendingConnectionResult;
    public static Intent pendingSignInIntent;
    public static ApiAuthToken pendingApiToken;
    public static Throwable pendingError;
    /**
     * Records which step was deferred because no view was attached: 2 cancel, 3 connectivity
     * error, 4 sign-in launch, 5 API token, 6 sign-in or login error, 7 sign-in result.
     */
    public static int pendingState;
    /**
     * Set by onCancel when a view is attached; nothing in this class clears it.
     */
    public static boolean cancelled;
    /**
     * When true, a successful Google account goes straight to onSignupReady instead of being
     * posted to the OpenID login endpoint. The click listeners set it before each attempt.
     */
    public static boolean forceCreate;
    /** True while a connection-failure resolution started from onResume is running. */
    public static boolean isResolving;
    /**
     * The attached screen; while it is null, each handler defers its result instead of updating
     * the UI.
     */
    public static SignInListener view;
    /**
     * Filled from the last successful Google account; handleApiToken later passes these values to
     * the decision dialog.
     */
    public static String email, firstName, lastName, idToken;

    /**
     * Callback for the server time request. A successful response counts as a passed connectivity
     * check and launches Google sign-in; a failure or an unsuccessful reply goes to
     * handleInternetCheckResult.
     */
    public static final Callback<ResponseBody> tokenCallback = new Callback<ResponseBody>() {
        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            INSTANCE.handleInternetCheckResult(t);
        }

        @Override
        public void onResponse(Call<ResponseBody> call,
                               Response<ResponseBody> response) {

            if (ResponseUtils.checkSuccess(call, "call", response, "response")) {
                SignInListener signInListener = view;
                if (signInListener != null) {
                    // Uses the same options as createSignInClient: email, profile, and an ID token
                    // for the server's OAuth client ID.
                    GoogleSignInClient signInClient = GoogleSignIn.getClient(MelvofenCapture.getInstance(),
                            new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                    .requestEmail()
                                    .requestProfile()
                                    .requestIdToken(MelvofenCapture.getInstance().getString(R.string.SERVER_OAUTH_CLIENT_ID))
                                    .build());
                    Intent signInIntent = signInClient.getSignInIntent();
                    signInListener.getHostActivity().startActivityForResult(signInIntent, RC_SIGN_IN);
                } else {
                    // No view, so the sign-in launch is marked to be done later.
                    pendingState = 4;
                }
            } else {
                // The unsuccessful reply is wrapped so handleInternetCheckResult can choose its
                // message from the status code.
                INSTANCE.handleInternetCheckResult(new HttpException(response));
            }
        }
    };

    /**
     * Launches Google sign-in directly, skipping the server time check, or defers with state 4.
     */
    public final void startSignIn() {
        SignInListener v = view;
        if (v != null) {
            GoogleSignInClient signInClient = createSignInClient();
            Intent signInIntent = signInClient.getSignInIntent();
            v.getHostActivity().startActivityForResult(signInIntent, RC_SIGN_IN);
        } else {
            pendingState = 4;
        }
    }

    /**
     * Maps an error to a message on the view. ApiException code 104 shows the locked-user text,
     * NoSuchAlgorithmException shows its message under the encryption title, IOException passes
     * nulls, and anything else is reported and then shown. A null error gets a fixed message.
     */
    public final void handleSignInFailure(Throwable error) {
        SignInListener v = view;
        if (v != null) {
            v.hideProgress();
            if (error == null) {
                v.showError("This should never happen: exception reason is missing...", null);
                return;
            }
            try {
                // Rethrowing lets the catch clauses choose the branch by exception type; the final
                // Throwable clause must stay last.
                throw error;
            } catch (ApiException e) {
                if (e.isCode104()) {
                    v.showError(MelvofenCapture.getInstance().getString(R.string.user_is_locked_message), null);
                } else {
                    v.showError(e.formatMessageWithCode(), null);
                }
            } catch (NoSuchAlgorithmException e) {
                v.showError(e.getMessage(), MelvofenCapture.getInstance().getString(R.string.encryption_error));
            } catch (IOException e) {
                v.showError(null, null);
            } catch (Throwable e) {
                ErrorReporter.report(e, null, null);
                v.showError(e.getMessage(), null);
            }
        } else {
            pendingError = error;
            pendingState = 6;
        }
    }

    /**
     * Handles the result of the Google sign-in activity. On success it stores the account fields
     * in the statics, then either opens signup or exchanges the ID token with the server.
     */
    public final void handleSignInResult(Intent intent) {
        Logger.log(Log.DEBUG, "GoogleAuthenticator", "handleSignInResult");
        SignInListener v = view;
        if (v != null) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            GoogleSignInAccount account = result != null ? result.getSignInAccount() : null;
            // A result that is missing, unsuccessful or without an account only hides progress; no
            // error is shown.
            if (result != null && result.isSuccess() && account != null) {
                email = account.getEmail();
                firstName = account.getGivenName();
                lastName = account.getFamilyName();
                idToken = account.getIdToken();
                if (forceCreate) {
                    Logger.log(Log.DEBUG, "GoogleAuthenticator", "onProceedWithSignup");
                    v.hideProgress();
                    v.onSignupReady(idToken, firstName, lastName);
                } else {
                    MelvofenCloudApiHelper apiHelper = MelvofenCloudApiHelper.INSTANCE;
                    Context context = MelvofenCapture.getInstance();
                    String token = idToken;
                    OpenIdCallback callback = new OpenIdCallback();

                    // buildParams can throw NoSuchAlgorithmException. That error is reported,
                    // passed to the callback's error path, and the request is never sent.
                    CloudApi cloudApi = apiHelper.createApi(context, null);
                    Pair pair;
                    try {
                        MelvofenCloudApiHelper.LoginRequest request = new MelvofenCloudApiHelper.LoginRequest();
                        request.setIdToken(token);
                        // The pair's first element is the parameter map and its second is the
                        // string passed as the second argument to loginWithOpenId.
                        pair = request.buildParams();
                    } catch (NoSuchAlgorithmException e) {
                        ErrorReporter.report(e, null, null);

                        callback.onError(e);
                        return;
                    }
                    // ResultCallbackAdapter routes the reply to OpenIdCallback: onSuccess leads to
                    // handleApiToken, and onError to the error mapping.
                    cloudApi.loginWithOpenId((Map) pair.first, (String) pair.second)
                            .enqueue(new ResultCallbackAdapter(callback));
                }
            } else {
                v.hideProgress();
            }
        } else {
            // No view, so the raw intent is kept and processed later under state 7.
            pendingSignInIntent = intent;
            pendingState = 7;
        }
    }

    /**
     * Turns a failed connectivity check into a titled error. HTTP 404 gives the connection-error
     * pair, 500 the server-error pair and any other code the internal-error pair. A non-HTTP
     * failure, such as a network exception, uses the connection-lost pair.
     */
    public final void handleInternetCheckResult(Throwable error) {
        Logger.log(Log.DEBUG, "GoogleAuthenticator", "onInternetCheckResult failed: " + error);

        final SignInListener v = view;
        if (v != null) {
            Pair<String, String> errors;
            if (error instanceof HttpException) {
                Context context = MelvofenCapture.getInstance();
                int statusCode = ((HttpException) error).code();
                switch (statusCode) {
                    case 404:
                        errors = new Pair<>(context.getString(R.string.connection_error_title),
                                context.getString(R.string.general_connection_lost_message));
                        break;
                    case 500:
                        errors = new Pair<>(context.getString(R.string.server_error_title),
                                context.getString(R.string.general_server_error_message));
                        break;
                    default:
                        errors = new Pair<>(context.getString(R.string.internal_error_title),
                                context.getString(R.string.general_internal_error_message));
                }
            } else {
                errors = new Pair<>(MelvofenCapture.getInstance().getString(R.string.connection_error_title),
                        MelvofenCapture.getInstance().getString(R.string.general_connection_lost_message));
            }
            v.hideProgress();
            // The pair holds the title first, while showError takes the message first, so the
            // order is swapped here.
            v.showError(errors.second, errors.first);
        } else {
            pendingState = 3;
            pendingError = error;
        }
    }

    /**
     * Routes the server's answer to the OpenID login. A null token is ignored entirely; nothing is
     * shown or deferred.
     */
    public final void handleApiToken(ApiAuthToken apiAuthToken) {
        Logger.log(Log.DEBUG, "GoogleAuthenticator", "handleApiToken");
        if (apiAuthToken != null) {
            SignInListener v = view;
            if (v != null) {
                v.hideProgress();
                boolean serverAsksForDecision =
                        apiAuthToken.getType() != null && Objects.equals(apiAuthToken.getType(), "decision");
                if (serverAsksForDecision) {
                    Logger.log(Log.DEBUG, "GoogleAuthenticator", "serverAsksForDecision");
                    // The host activity must be a FragmentHostActivity for this cast to succeed.
                    FragmentHostActivity host = (FragmentHostActivity) v.getHostActivity();
                    LoginDialogFragment dialog = new LoginDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(LoginDialogFragment.ARG_ID_TOKEN, idToken);
                    bundle.putString(LoginDialogFragment.ARG_FIRST_NAME, firstName);
                    bundle.putString(LoginDialogFragment.ARG_LAST_NAME, lastName);
                    bundle.putString(LoginDialogFragment.ARG_EMAIL, email);
                    dialog.setArguments(bundle);
                    host.showDialogSafely(dialog, LoginDialogFragment.class.getSimpleName());
                } else if (apiAuthToken.getToken() != null) {
                    Logger.log(Log.DEBUG, "GoogleAuthenticator", "onProceedObtainingUserProfile");
                    v.proceedWithProfile(apiAuthToken.getToken());
                } else {
                    // Neither a decision nor a token: progress is already hidden, and the case is
                    // only logged without showing an error.
                    Logger.log(Log.ERROR, "GoogleAuthenticator", "handleApiToken failure");
                }
            } else {
                pendingApiToken = apiAuthToken;
                pendingState = 5;
            }
        }
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        Logger.log(Log.DEBUG, "GoogleAuthenticator", "onCancel");
        SignInListener v = view;
        if (v != null) {
            cancelled = true;
            v.hideProgress();
        } else {
            pendingState = 2;
        }
    }

    /**
     * Builds a client that requests email, profile and an ID token for the server's OAuth client
     * ID, using the MelvofenCapture instance as context.
     */
    public final GoogleSignInClient createSignInClient() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestIdToken(MelvofenCapture.getInstance().getString(R.string.SERVER_OAUTH_CLIENT_ID))
                .build();
        GoogleSignInClient signInClient = GoogleSignIn.getClient(MelvofenCapture.getInstance(), gso);
        return signInClient;
    }

    /**
     * Receives the OpenID login outcome, or the parameter-building error raised before the request
     * is sent.
     */
    public static final class OpenIdCallback implements ResultCallback {
        @Override
        public void onError(Throwable error) {
            Logger.log(Log.DEBUG, "GoogleAuthenticator", "postOpenId - onFailure");
            final SignInListener v = view;
            // No view, so the error is kept under state 6, the same state that handleSignInFailure
            // uses.
            if (v == null) {
                pendingError = error;
                pendingState = 6;
            } else {
                v.hideProgress();
                try {
                    throw error;
                } catch (app.api.ApiException e) {
                    if (e.isCode104()) {
                        v.showError(MelvofenCapture.getInstance().getString(R.string.user_is_locked_message), null);
                    } else {
                        v.showError(e.formatMessageWithCode(), null);
                    }
                } catch (NoSuchAlgorithmException e) {
                    v.showError(e.getMessage(), MelvofenCapture.getInstance().getString(R.string.encryption_error));
                } catch (IOException e) {
                    v.showError(null, null);
                } catch (Throwable e) {
                    ErrorReporter.report(e, null, null);

                    v.showError(e.getMessage(), null);
                }
            }
        }

        @Override
        public void onSuccess(Object result) {
            // The result is cast to ApiAuthToken; handleApiToken ignores a null token.
            ApiAuthToken apiAuthToken = (ApiAuthToken) result;
            GoogleAuthenticator googleAuthenticator = GoogleAuthenticator.INSTANCE;
            Logger.log(Log.DEBUG, "GoogleAuthenticator", "postOpenId - onSuccess");
            googleAuthenticator.handleApiToken(apiAuthToken);
        }
    }
}
