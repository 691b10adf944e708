/*
 * Dialog that asks a user who signed in with Google whether to create a new account or log in and
 * connect an existing one. The caller passes the Google id token, names and email as arguments.
 * The host activity must implement AuthCallbacksHandler, which receives signUp or loginAndConnect
 * from the two buttons, and cancelling the dialog signs the Google account out again.
 */
package app.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.melvofen.android.R;
import com.melvofen.android.MelvofenCapture;

public final class LoginDialogFragment extends DialogFragment {
    public static final LoginDialogFragment Companion = null;
    public static final String ARG_EMAIL;
    public static final String ARG_FIRST_NAME;
    public static final String ARG_ID_TOKEN;
    public static final String ARG_LAST_NAME;

    public String idToken;
    public String firstName;
    public String lastName;
    public String email;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checked at attach time so the button listeners can cast getActivity() to
        // AuthCallbacksHandler.
        if (!(activity instanceof AuthCallbacksHandler)) {
            String message = "Activity used as a host for CreateOrBindDialogFragment should implement IGoogleAuthUIClient interface";
            throw new IllegalArgumentException(message.toString());
        }
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Dismissing the dialog without a choice signs the Google account out, so the sign-in is
        // not left half finished.
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(MelvofenCapture.getInstance(), new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestProfile().requestIdToken(MelvofenCapture.getInstance().getString(R.string.SERVER_OAUTH_CLIENT_ID)).build());
        googleSignInClient.signOut();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle;
        super.onCreate(savedInstanceState);
        // Without arguments, all four fields stay null and are passed on as null.
        if ((bundle = this.getArguments()) != null) {
            this.idToken = bundle.getString(ARG_ID_TOKEN);
            this.firstName = bundle.getString(ARG_FIRST_NAME);
            this.lastName = bundle.getString(ARG_LAST_NAME);
            this.email = bundle.getString(ARG_EMAIL);
        }
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The email fills the placeholder in the login_or_signup message. The positive button
        // signs up with the token and names, and the negative button logs in with the token only.
        // If getActivity() is null when a button is clicked, the click does nothing.
        AlertDialog alertDialog = new AlertDialog.Builder(this.requireActivity()).setTitle(R.string.bind_dialog_title).setMessage(this.getString(R.string.login_or_signup, this.email)).setPositiveButton(R.string.sign_up, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                AuthCallbacksHandler activity = (AuthCallbacksHandler) LoginDialogFragment.this.getActivity();
                if (activity != null) {
                    LoginDialogFragment fragment = LoginDialogFragment.this;
                    activity.signUp(fragment.idToken, fragment.firstName, fragment.lastName);
                }
            }
        }).setNegativeButton(R.string.login_and_connect, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                AuthCallbacksHandler activity = (AuthCallbacksHandler) LoginDialogFragment.this.getActivity();
                if (activity != null) {
                    activity.loginAndConnect(LoginDialogFragment.this.idToken);
                }
            }
        }).create();
        Dialog dialog = alertDialog;
        return dialog;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    static {
        // Keys are prefixed with the class name, so ARG_EMAIL is
        // "app.login.LoginDialogFragment#EMAIL", which keeps them apart from other bundle keys.
        ARG_ID_TOKEN = LoginDialogFragment.class.getName() + "#IDTOKEN";
        ARG_FIRST_NAME = LoginDialogFragment.class.getName() + "#FIRST_NAME";
        ARG_LAST_NAME = LoginDialogFragment.class.getName() + "#LAST_NAME";
        ARG_EMAIL = LoginDialogFragment.class.getName() + "#EMAIL";
    }
}
