package app.login;

/**
 * Host of LoginDialogFragment: the two answers to the server's "decision" after a Google sign-in.
 */
public interface AuthCallbacksHandler {
    void signUp(String idToken, String firstName, String lastName);

    void loginAndConnect(String idToken);
}
