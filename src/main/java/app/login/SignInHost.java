/*
 * Screen operations that the Google login click listeners call on the attached view.
 */
package app.login;

import app.activity.BaseActivity;

public interface SignInHost {
    BaseActivity getHostActivity();

    void hideProgress();

    void showLoginForm();
}
