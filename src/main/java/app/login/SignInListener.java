/*
 * Screen callbacks through which GoogleAuthenticator reports sign-in outcomes; showError takes the
 * message before the title.
 */
package app.login;

public interface SignInListener extends SignInHost {
    void onSignupReady(String idToken, String firstName, String lastName);

    void proceedWithProfile(String token);

    void showError(String message, String title);

    void showMessage(String message);
}
