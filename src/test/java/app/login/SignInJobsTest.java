/*
 * Walks each sign-in path through real activities against a local CloudServer: email login, wrong
 * password, unreachable server, email sign-up, password reset, SSO through a browser, and Google
 * sign-in and sign-up. Screens are chained: a tap records a start request, AccountScreens.started
 * picks that intent out, and open() builds the activity while pausing the one beneath. Results are
 * checked in the AccountHelper session and in the requests the server recorded, which last()
 * reads. In paused looper mode, nothing posted to the main thread runs until settle or an idle
 * runs it.
 */
package app.login;

import static app.login.AccountScreens.cloud;
import static app.login.AccountScreens.dialogMessage;
import static app.login.AccountScreens.settle;
import static app.login.AccountScreens.started;
import static app.login.AccountScreens.tap;
import static app.login.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.melvofen.android.R;
import com.melvofen.android.login.ForgotPasswordActivity;
import com.melvofen.android.login.IntroductionActivity;
import com.melvofen.android.login.LoginActivity;
import com.melvofen.android.login.SignUpActivity;
import com.melvofen.android.login.sso.LoginSSOActivity;
import com.melvofen.android.ui.activity.MainActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import app.dialog2.ConfirmDialogFragment;
import app.dialog2.ProgressDialogFragment;
import standin.browser.Browser;
import standin.cloud.CloudServer;
import standin.google.GoogleSignInScreen;
import standin.time.TimeHosts;

/** The sign-in jobs from the introduction screen, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SignInJobsTest {

    @After
    public void tearDown() {
        AccountScreens.signOut();
    }

    /** Opens the screen the intent names, the one below it paused as on a phone. */
    private static <T extends Activity> T open(Class<T> type, Intent intent, ActivityController<?> below) {
        // The screen below is paused before the new one is set up; a null below is for screens
        // opened on their own, with nothing beneath.
        if (below != null) below.pause();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void introductionToEmailLoginOpensMainScreen() throws Exception {
        CloudServer server = cloud();
        AccountScreens.account("lee@school.test", "pa55word");
        ActivityController<IntroductionActivity> intro = Robolectric.buildActivity(IntroductionActivity.class).setup();
        tap(intro.get(), R.id.tv_sign_up); // "Sign in" for a first-time user
        LoginActivity login = open(LoginActivity.class, started(LoginActivity.class), intro);
        type(login, R.id.et_email, "lee@school.test");
        type(login, R.id.et_password, "pa55word");
        tap(login, R.id.tv_login);

        Intent main = started(MainActivity.class);
        assertEquals(2, main.getIntExtra("EXTRA_START_ITEM", -1)); // ITEM_HOME
        assertTrue(AccountHelper.INSTANCE.isLoggedIn());
        assertEquals("lee@school.test", AccountHelper.INSTANCE.getSession().getEmail());
        // The server records posted requests by path: the salt request carries the email, while
        // the sign-in request must hold no password field.
        assertEquals("lee@school.test", last(server, "salt.json").params.get("email"));
        assertFalse("the password itself stays on the phone", last(server, "sign_in.json").params.containsKey("password"));
    }

    @Test
    public void wrongPasswordShowsTheLoginError() throws Exception {
        cloud();
        AccountScreens.account("kim@school.test", "right-one");
        // Opened directly rather than from the introduction, so there is no screen below to pause.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_email, "kim@school.test");
        type(login, R.id.et_password, "wrong-one");
        tap(login, R.id.tv_login);

        // dialogMessage waits until an AlertDialog is showing, then returns its message text.
        assertEquals(login.getString(R.string.login_error_message), dialogMessage());
        assertFalse(AccountHelper.INSTANCE.isLoggedIn());
    }

    /** With the cloud out of reach (a closed port), the login ends in an error dialog instead of nothing. */
    @Test
    public void unreachableCloudShowsALoginError() throws Exception {
        int closedPort;
        // Binding port 0 gets a free port from the OS; closing the socket at once leaves that port
        // with no listener, so connections to it are refused.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // cloud() is not called: only the URL is set, in every context that reads it, so each
        // request goes to the closed port.
        AccountScreens.apiUrl("http://127.0.0.1:" + closedPort + "/");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_email, "ida@school.test");
        type(login, R.id.et_password, "pa55word");
        tap(login, R.id.tv_login);

        // This error comes as a ConfirmDialogFragment rather than a plain AlertDialog, so the wait
        // polls the fragment manager by tag.
        settle(() -> login.getSupportFragmentManager().findFragmentByTag(ConfirmDialogFragment.TAG) != null);
        assertNotNull("an error dialog", login.getSupportFragmentManager().findFragmentByTag(ConfirmDialogFragment.TAG));
        assertFalse(AccountHelper.INSTANCE.isLoggedIn());
    }

    @Test
    public void signUpWithEmailCreatesTheAccountAndLogsIn() throws Exception {
        CloudServer server = cloud();
        ActivityController<IntroductionActivity> intro = Robolectric.buildActivity(IntroductionActivity.class).setup();
        tap(intro.get(), R.id.tv_log_in_with_email); // "Sign up with email" for a first-time user
        SignUpActivity signUp = open(SignUpActivity.class, started(SignUpActivity.class), intro);
        type(signUp, R.id.et_email, "new.teacher@school.test");
        type(signUp, R.id.et_password, "first-pass");
        tap(signUp, R.id.tv_sign_up);

        started(MainActivity.class);
        assertEquals("new.teacher@school.test", AccountHelper.INSTANCE.getSession().getEmail());
        assertEquals("new.teacher", last(server, "sign_up.json").params.get("first_name"));
    }

    @Test
    public void forgotPasswordPostsTheResetAndConfirms() throws Exception {
        CloudServer server = cloud();
        AccountScreens.account("pat@school.test", "forgotten");
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        tap(login.get(), R.id.tv_forgot_password);
        ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class, started(ForgotPasswordActivity.class), login);
        type(forgot, R.id.et_email, "pat@school.test");
        tap(forgot, R.id.tv_reset_password);

        assertEquals(forgot.getString(R.string.reset_password_success_message), dialogMessage());
        // The reset goes to reset/password.json and carries the email typed on the forgot-password
        // screen.
        assertEquals("pat@school.test", last(server, "reset/password.json").params.get("email"));
    }

    @Test
    public void ssoOpensTheRedirectInTheBrowserAndTheReturnLinkLogsIn() throws Exception {
        CloudServer server = cloud();
        AccountScreens.account("sam@district.test", "unused");
        ActivityController<IntroductionActivity> intro = Robolectric.buildActivity(IntroductionActivity.class).setup();
        tap(intro.get(), R.id.tv_log_in_with_sso);
        LoginSSOActivity sso = open(LoginSSOActivity.class, started(LoginSSOActivity.class), intro);
        type(sso, R.id.et_email, "sam@district.test");
        tap(sso, R.id.tv_log_in_with_sso);

        // nextView passes over other start requests until one with ACTION_VIEW appears.
        Intent browser = nextView();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.origin() + "/sso/district.test/authorize", browser.getData().toString().replaceAll("\\?.*", ""));
        assertEquals("sam@district.test", browser.getData().getQueryParameter("login_hint"));

        // the browser opens the SSO page, which sends the session back to the app's return link
        Intent back = Browser.follow(browser.getData());
        // The return link targets IntroductionActivity, which is then built from that intent to
        // finish the login.
        assertEquals(IntroductionActivity.class.getName(), back.getComponent().getClassName());
        Robolectric.buildActivity(IntroductionActivity.class, back).setup();
        started(MainActivity.class);
        assertEquals("sam@district.test", AccountHelper.INSTANCE.getSession().getEmail());
    }

    @Test
    public void googleSignInWithAnExistingAccountGoesThroughOpenId() throws Exception {
        CloudServer server = cloud();
        AccountScreens.account("gia@school.test", "pw");
        // a returning user: the introduction offers "Log in with Google"
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(AccountHelper.PREFER_LOGIN_OVER_SIGNUP_KEY, true).commit();
        TimeHosts.install(); // the time check reaches its host on loopback
        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        tap(intro, R.id.tv_log_in_with_google);
        // The tap shows a progress dialog and opens Google's screen; the wait ends once that
        // screen reports it is open.
        settle(GoogleSignInScreen::isOpen);
        assertNotNull(intro.getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG));
        // the user leaves Google's screen: the progress goes, nothing is sent and no error shows
        GoogleSignInScreen.cancel();
        settle(() -> intro.getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG) == null);
        // After a cancel, the progress must be gone, no ConfirmDialogFragment may show, and no
        // openid.json request may have been sent.
        assertNull(intro.getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG));
        assertNull(intro.getSupportFragmentManager().findFragmentByTag(ConfirmDialogFragment.TAG));
        assertTrue(server.posted("openid.json").isEmpty());

        // A second attempt from the same screen must still work after the cancel.
        tap(intro, R.id.tv_log_in_with_google);
        settle(GoogleSignInScreen::isOpen);
        GoogleSignInAccount picked = GoogleSignInScreen.pick("gia@school.test", "Gia Lo");

        started(MainActivity.class);
        // The ID token of the picked account is what reaches openid.json.
        assertEquals(picked.getIdToken(), last(server, "openid.json").params.get("id_token"));
        assertEquals("gia@school.test", AccountHelper.INSTANCE.getSession().getEmail());
    }

    @Test
    public void googleSignUpCreatesTheAccount() throws Exception {
        // No account is made and the prefer-login preference is left unset, so the introduction's
        // Google button acts as sign-up.
        CloudServer server = cloud();
        TimeHosts.install(); // the time check reaches its host on loopback
        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        tap(intro, R.id.tv_log_in_with_google); // "Sign up with Google" for a first-time user
        settle(GoogleSignInScreen::isOpen);
        GoogleSignInScreen.pick("noor@school.test", "Noor Haddad");

        started(MainActivity.class);
        assertEquals("noor@school.test", AccountHelper.INSTANCE.getSession().getEmail());
        assertEquals("noor@school.test", last(server, "sign_up.json").params.get("email")); // read from the ID token
        // The last name comes from the display name given to pick: "Noor Haddad" gives "Haddad".
        assertEquals("Haddad", last(server, "sign_up.json").params.get("last_name"));
    }

    // ---- helpers ----

    private static CloudServer.Recorded last(CloudServer server, String path) {
        // Requests come back in the order recorded for that path; an empty list makes get(-1)
        // throw, so callers use this only where a request was sent.
        List<CloudServer.Recorded> all = server.posted(path);
        return all.get(all.size() - 1);
    }

    /** The next ACTION_VIEW the app starts (the browser). */
    private static Intent nextView() throws Exception {
        Intent[] found = new Intent[1];
        settle(() -> {
            // Each poll drains the start queue until it reaches an ACTION_VIEW intent; intents
            // passed over are removed from the queue.
            for (Intent next; found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
