/*
 * Builds the screen where the user chooses a sign-in or sign-up route. Its wording depends on a
 * stored preference for login over signup. On a first visit, robot onboarding is launched once and
 * a flag is saved so it is not shown again. Each button gets a listener that is given this
 * fragment, and the static helpers start the login or sign-up activity from the host. The fragment
 * refuses to attach to an activity that does not implement BackButtonDisableable.
 */
package com.melvofen.android.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvofen.android.R;
import com.melvofen.android.onboarding.launch.OnboardingRobotActivity;

import app.ui.base2.BaseToolbarFragment;

import app.login.AbstractAuthenticationActivity;
import app.login.AccountHelper;
import app.login.BackButtonDisableable;
import app.login.GoogleLoginClickListener;
import app.login.IntroSwitchClickListener;
import app.login.IntroToggleClickListener;
import app.login.RobotOnboardingClickListener;
import app.login.SsoLoginClickListener;

import androidx.preference.PreferenceManager;

public final class IntroductionFragment extends BaseToolbarFragment {
    /**
     * Refreshed from default preferences on every onCreateView. It is false when the key was never
     * written, which selects the sign-up wording.
     */
    public boolean hasAccount;
    /**
     * Preference flag that defaults to true when absent and is set to false once onboarding has
     * been launched.
     */
    public final String onboardingNeededKey = "ONBOARDING_NEEDED";

    /**
     * Does nothing if the fragment is detached. The token extra is explicitly null, and z decides
     * whether the Google option is offered.
     */
    public static final void openLogin(IntroductionFragment introductionFragment, boolean z) {
        Activity activity = introductionFragment.getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra(AbstractAuthenticationActivity.ID_TOKEN_EXTRA, (String) null);
            intent.putExtra(AbstractAuthenticationActivity.INCLUDE_GOOGLE_OPTION_EXTRA, z);
            activity.startActivity(intent);
        }
    }

    /**
     * Unlike openLogin, this puts no token extra in the intent; only the Google-option flag is
     * passed.
     */
    public static final void openSignUp(IntroductionFragment introductionFragment, boolean z) {
        Activity activity = introductionFragment.getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, SignUpActivity.class);
            intent.putExtra(AbstractAuthenticationActivity.INCLUDE_GOOGLE_OPTION_EXTRA, z);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onAttach(Context ctx) {
        // Failing at attach time surfaces a wrong host immediately, rather than when back handling
        // is relied on later.
        if (!(ctx instanceof BackButtonDisableable)) {
            throw new RuntimeException("This fragment needs Activity that implements IBackButtonDisableable");
        } else {
            super.onAttach(ctx);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewDestroyed() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        this.hasAccount = sharedPreferences.getBoolean(AccountHelper.PREFER_LOGIN_OVER_SIGNUP_KEY, false);
        SharedPreferences sharedPreferences2 = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Both conditions must hold. On a fresh install the key is absent and the flag reads its
        // default true, so onboarding starts. Once the flag is saved as false, later visits skip
        // onboarding even while the login-preference key is still absent.
        if (!sharedPreferences2.contains(AccountHelper.PREFER_LOGIN_OVER_SIGNUP_KEY) && PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(this.onboardingNeededKey, true)) {
            Activity activity = getActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, OnboardingRobotActivity.class);
                intent.putExtra(OnboardingRobotActivity.extraFirstIntro, true);
                activity.startActivity(intent);
            }
            // Saved even when no activity was available to start onboarding, so onboarding is not
            // attempted again.
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean(this.onboardingNeededKey, false).apply();
        }
        View rootView = inflater.inflate(R.layout.introduction_fragment, container, false);
        TextView emailTextView = (TextView) rootView.findViewById(R.id.tv_log_in_with_email);
        TextView googleTextView = (TextView) rootView.findViewById(R.id.tv_log_in_with_google);
        TextView ssoTextView = (TextView) rootView.findViewById(R.id.tv_log_in_with_sso);
        TextView signupTextView = (TextView) rootView.findViewById(R.id.tv_sign_up);
        TextView tvSignUpIntro = (TextView) rootView.findViewById(R.id.tv_sign_up_intro);
        TextView robotTextView = (TextView) rootView.findViewById(R.id.tv_what_is_melvofen);
        emailTextView.setOnClickListener(new IntroToggleClickListener(this));
        googleTextView.setOnClickListener(new GoogleLoginClickListener(this));
        ssoTextView.setOnClickListener(new SsoLoginClickListener(this));
        signupTextView.setOnClickListener(new IntroSwitchClickListener(this));
        robotTextView.setOnClickListener(new RobotOnboardingClickListener(this));
        // hasAccount true gives the "log in with" texts, false gives the "sign up with" texts, for
        // the email, Google and SSO buttons alike.
        emailTextView.setText(getResources().getText(this.hasAccount ? R.string.log_in_with_email : R.string.sign_up_with_email));
        googleTextView.setText(getResources().getText(this.hasAccount ? R.string.log_in_with_google : R.string.sign_up_with_google));
        ssoTextView.setText(getResources().getText(this.hasAccount ? R.string.log_in_with_sso : R.string.sign_up_with_sso));
        // The switch link and its intro offer the other route: sign-up texts when hasAccount is
        // true, sign-in texts otherwise.
        signupTextView.setText(getResources().getText(this.hasAccount ? R.string.sign_up : R.string.sign_in));
        tvSignUpIntro.setText(getResources().getText(this.hasAccount ? R.string.sign_up_intro : R.string.sign_in_intro));
        return rootView;
    }
}
