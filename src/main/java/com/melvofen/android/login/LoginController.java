/*
 * Process-wide singleton that tracks one authentication flow through static state: the mode, a
 * loading flag and the attached host view. startLogin records the mode and marks loading. As the
 * ResultCallback for profile fetches, it then clears loading, hides progress, and either navigates
 * or shows an error dialog. When no host is attached, these UI actions set the pending fields
 * instead of running. Every dialog's OK button runs SignOutAction.
 */
package com.melvofen.android.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.melvofen.android.R;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.ui.activity.MainActivity;
import com.melvofen.android.ui.tabbar.MelvofenTabBarItemType;
import com.melvofen.android.utils.LogTraceUtils;

import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;

import app.api.ApiException;
import app.api.callback.ResultCallback;

import app.activity.FragmentHostActivity;

import kotlin.NoWhenBranchMatchedException;

import app.dialog2.ConfirmDialogFragment;

import app.login.SignInHost;
import app.login.UserProfile;

import reporting.ErrorReporter;

import app.ui.project.ProjectSync;

public final class LoginController implements ResultCallback<UserProfile> {
    public static final LoginController INSTANCE;
    /**
     * Captured once in the static initializer from the application singleton and used for all
     * string lookups.
     */
    public static final Context applicationContext;
    public static boolean isLoading;
    /**
     * Decides both the error dialog title and where navigateAfterLogin goes; it starts as LOGIN.
     */
    public static LoginMode mode;
    /**
     * Null means no screen is attached, so UI work is recorded in the pending fields instead.
     */
    public static SignInHost loginView;
    // UI actions deferred until a host view is attached
    public static boolean pendingHideLoading;
    public static DialogFragment pendingDialog;
    public static boolean pendingNavigate;
    public static boolean pendingShowLoading;

    @Override
    public void onSuccess(UserProfile result) {
        isLoading = false;
        SignInHost host = loginView;
        if (host != null) {
            host.hideProgress();
        } else {
            pendingHideLoading = true;
        }

        // The host is read again, so navigation is recorded as pending when no screen is attached.
        if (loginView != null) {
            navigateAfterLogin();
        } else {
            pendingNavigate = true;
        }
    }

    @Override
    public void onError(Throwable error) {
        isLoading = false;
        SignInHost host = loginView;
        if (host != null) {
            host.hideProgress();
        } else {
            pendingHideLoading = true;
        }
        try {
            // Rethrowing lets the catch clauses dispatch on the error's type, and the first
            // matching clause wins.
            throw error;
        } catch (ApiException e) {
            // ApiException checks run in order and map to strings: 101 to the login error, 104 to
            // the locked user message, 107 to the too-frequent reset message (finishing the
            // activity), 108 to the server message, bad request to the server message (finishing),
            // and otherwise the message with its code.
            if (((ApiException) error).isCode101()) {
                showDialog(getErrorTitle(), applicationContext.getString(R.string.login_error_message), false);
            } else if (((ApiException) error).isCode104()) {
                showDialog(getErrorTitle(), applicationContext.getString(R.string.user_is_locked_message), false);
            } else if (((ApiException) error).isCode107()) {
                showDialog(getErrorTitle(), applicationContext.getString(R.string.often_reset_password_message), true);
            } else if (((ApiException) error).isCode108()) {
                showDialog(getErrorTitle(), ((ApiException) error).getMessage(), false);
            } else if (((ApiException) error).isBadRequest()) {
                showDialog(getErrorTitle(), ((ApiException) error).getMessage(), true);
            } else if (((ApiException) error).isCode109() && mode == LoginMode.RESET_PASSWORD) {
                navigateAfterLogin();
            } else {
                showDialog(getErrorTitle(), ((ApiException) error).formatMessageWithCode(), false);
            }
        } catch (NoSuchAlgorithmException e2) {
            String string = applicationContext.getString(R.string.encryption_error);
            showDialog(string, e2.getMessage(), true);
        } catch (UnknownHostException e3) {
            String string2 = applicationContext.getString(R.string.connection_error_title);
            showDialog(string2, applicationContext.getString(R.string.general_connection_lost_message), false);
        } catch (Throwable th) {
            // Any other failure is reported before a dialog shows its raw message.
            ErrorReporter.report(LogTraceUtils.buildLogMessage("SignupFragment", "doStartSignupRequest()", SignupFragment.class, th.getMessage()), "info");
            showDialog(getErrorTitle(), th.getMessage(), false);
        }
    }

    /**
     * A null message is shown as empty. If there is no host or the host has no activity, the
     * dialog is kept in pendingDialog, replacing any earlier one.
     */
    public final void showDialog(String title, String message, boolean finishActivity) {
        ConfirmDialogFragment.ConfirmDialogBuilder builder = new ConfirmDialogFragment.ConfirmDialogBuilder();
        builder.setTitle(title);
        builder.setMessage(message == null ? "" : message);
        builder.setPositiveButton(R.string.ok);
        // When finishActivity is true, pressing OK also closes the host activity after signing out
        // of Google.
        builder.setPositiveCallback(new SignOutAction(finishActivity));
        ConfirmDialogFragment dialog = builder.build();
        SignInHost signInHost = loginView;
        if (signInHost != null) {
            FragmentHostActivity fragmentHostActivity = signInHost.getHostActivity();
            if (fragmentHostActivity != null) {
                String str = ConfirmDialogFragment.TAG;
                fragmentHostActivity.showDialogSafely(dialog, str);
                return;
            }
        }
        pendingDialog = dialog;
    }

    /**
     * With LOGIN or SIGNUP and no host, nothing happens and nothing is recorded as pending.
     * RESET_PASSWORD shows a success dialog that closes the activity.
     */
    public final void navigateAfterLogin() {
        switch (mode) {
            case LOGIN:
            case SIGNUP:
                SignInHost signInHost = loginView;
                if (signInHost != null) {
                    Activity activity = signInHost.getHostActivity();
                    MelvofenTabBarItemType item = MelvofenTabBarItemType.ITEM_HOME;
                    Intent intent = new Intent(activity, MainActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP
                    intent.addFlags(603979776);
                    // The tab is sent as an enum ordinal, so the receiving screen must map it back
                    // in the same order.
                    intent.putExtra("EXTRA_START_ITEM", item.ordinal());
                    activity.startActivity(intent);
                    // Project data loading starts right after the main screen is requested.
                    ProjectSync.loadCurrentProjectData();
                }

                break;
            case RESET_PASSWORD:
                showDialog(getErrorTitle(), applicationContext.getString(R.string.reset_password_success_message), true);
                break;
            case SSO_GET_REDIRECT:
                break;
        }
    }

    /**
     * The default branch cannot be reached with the four current modes; it throws if a new mode is
     * added without a title.
     */
    public final String getErrorTitle() {
        String title;
        switch (mode) {
            case LOGIN:
            case SIGNUP:
            case SSO_GET_REDIRECT:
                title = applicationContext.getString(R.string.login_error_title);
                return title;
            case RESET_PASSWORD:
                title = applicationContext.getString(R.string.reset_password);
                return title;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Returns this so calls can be chained. The host is asked to show its login form, and without
     * a host pendingShowLoading is set.
     */
    public final LoginController startLogin(LoginController.LoginMode mode) {
        LoginController.mode = mode;
        isLoading = true;
        SignInHost host = loginView;
        if (host != null) {
            host.showLoginForm();
        } else {
            pendingShowLoading = true;
        }

        return this;
    }

    public enum LoginMode {
        LOGIN,
        SIGNUP,
        RESET_PASSWORD,
        SSO_GET_REDIRECT,
    }

    static {
        // INSTANCE is created first, then the application context is captured, and the mode starts
        // as LOGIN.
        INSTANCE = new LoginController();
        applicationContext = MelvofenCapture.getInstance().getApplicationContext();
        mode = LoginMode.LOGIN;
    }
}
