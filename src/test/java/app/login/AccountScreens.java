package app.login;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import app.api.callback.MelvofenCloudApiHelper;
import app.data.ProjectRepository;

import com.melvofen.android.R;
import com.melvofen.android.login.LoginController;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;

/** What the account tests share: one cloud stand-in for the JVM, the API URL pointing at it, running the looper until a condition holds. */
public final class AccountScreens {
    private static CloudServer server;

    private AccountScreens() {
    }

    /**
     * Starts the stand-in once and puts its URL into the API URL preference of this test's
     * application and of the contexts the app's singletons captured when first used (AccountHelper,
     * LoginController), as a phone's single process would have.
     */
    public static CloudServer cloud() {
        Application app = RuntimeEnvironment.getApplication();
        if (server == null) server = CloudServer.start(app.getString(R.string.client_id), app.getString(R.string.client_secret_key));
        apiUrl(server.baseUrl());
        return server;
    }

    /** Points the app's API URL preference, in each context that reads it, at the given address. */
    public static void apiUrl(String url) {
        Application app = RuntimeEnvironment.getApplication();
        for (Context context : new Context[] {app, AccountHelper.INSTANCE.applicationContext, LoginController.applicationContext}) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(app.getString(R.string.api_url_key), url).commit();
        }
    }

    /** An account on the stand-in, made as SignupFragment's request makes it; returns its session token. */
    public static String account(String email, String password) throws Exception {
        return account(email, password, null, null);
    }

    public static String account(String email, String password, String firstName, String lastName) throws Exception {
        MelvofenCloudApiHelper.LoginRequest request = new MelvofenCloudApiHelper.LoginRequest();
        request.setEmail(email);
        request.setPassword(password);
        request.setFirstName(firstName);
        request.setLastName(lastName);
        Pair<Map<String, String>, String> params = request.buildParams();
        return MelvofenCloudApiHelper.INSTANCE.createApi(RuntimeEnvironment.getApplication(), null)
                .signUp(params.first, params.second).execute().body().getSuccess().getToken();
    }

    /** Signs in with the token the way the app does after a login (AccountHelper.fetchProfile, then ProfileCallback stores the user). */
    public static void signIn(String token) throws Exception {
        boolean[] done = new boolean[1];
        AccountHelper.INSTANCE.fetchProfile(token, new app.api.callback.ResultCallback<UserProfile>() {
            @Override
            public void onSuccess(UserProfile result) {
                done[0] = true;
            }

            @Override
            public void onError(Throwable error) {
                throw new AssertionError(error);
            }
        });
        settle(() -> done[0]);
        org.junit.Assert.assertTrue(AccountHelper.INSTANCE.isLoggedIn());
    }

    /** Leaves no session or pending sign-in step for the next test (AccountHelper and LoginController are process-wide). */
    public static void signOut() {
        AccountHelper.INSTANCE.clearSession();
        LoginController.pendingDialog = null;
        LoginController.pendingNavigate = false;
        LoginController.pendingShowLoading = false;
        LoginController.pendingHideLoading = false;
        LoginController.loginView = null;
        GoogleAuthenticator.view = null;
        GoogleAuthenticator.pendingState = 0;
    }

    /** Runs the main looper and the repository's thread until done (the network answers on OkHttp's threads). */
    public static void settle(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ProjectRepository.executor.submit(() -> { }).get();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next started activity of that class (others started on the way, e.g. the first-run walkthrough, are passed over). */
    public static Intent started(Class<? extends Activity> type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        settle(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) found[0] = next;
            }
            return found[0] != null;
        });
        assertNotNull(type.getSimpleName() + " was started", found[0]);
        return found[0];
    }

    public static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The message of the dialog on screen, once one shows. */
    public static String dialogMessage() throws Exception {
        settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("a dialog shows", dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
