/*
 * Exercises the account screens against a CloudServer obtained through AccountScreens.cloud. It
 * covers login form checks, the Profile tab with and without a session, auto sign-out at start-up,
 * and a custom role saved under "Other". Tests create accounts and sign in by token through the
 * AccountScreens helpers. They read the server's recorded posts to see what the app sent and pass
 * settle the condition to wait for. The @After signs out, because the session lives in the
 * AccountHelper singleton and would otherwise carry into the next test.
 */
package app.login;

import static app.login.AccountScreens.account;
import static app.login.AccountScreens.cloud;
import static app.login.AccountScreens.settle;
import static app.login.AccountScreens.signIn;
import static app.login.AccountScreens.tap;
import static app.login.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.callback.MelvofenCloudApiHelper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvofen.android.R;
import com.melvofen.android.login.IntroductionActivity;
import com.melvofen.android.role.SelectRoleFragment;
import com.melvofen.android.splashscreen.StartActivity;
import com.melvofen.android.login.LoginActivity;
import com.melvofen.android.profile.EditProfile;
import com.melvofen.android.profile.EditRole;
import com.melvofen.android.ui.activity.MainActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import melremex.MelreMexManager;
import melremex.MelreMexSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;

/** The rules the account screens rest on: which log-in forms reach the cloud, what the Profile tab shows, auto sign-out, a typed role. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccountRulesTest {

    @After
    public void tearDown() {
        AccountScreens.signOut();
    }

    /** An empty password or an e-mail led by a dot shakes that field and asks the cloud nothing. */
    @Test
    public void loginFormStopsAtTheFirstBadField() throws Exception {
        CloudServer server = cloud();
        // The later check compares against this count, so salt.json posts made before this test do
        // not matter.
        int saltsBefore = server.posted("salt.json").size();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        type(login, R.id.et_email, "kai@school.test");
        type(login, R.id.et_password, "");
        tap(login, R.id.tv_login);
        // A non-null animation on a field is what this test takes as a shake.
        assertNotNull("the empty password shakes", login.findViewById(R.id.et_password).getAnimation());
        assertNull(login.findViewById(R.id.et_email).getAnimation());

        type(login, R.id.et_email, ".kai@school.test");
        type(login, R.id.et_password, "pw");
        // The earlier animation on the password field is cleared so that only the second tap's
        // animations remain.
        login.findViewById(R.id.et_password).clearAnimation();
        tap(login, R.id.tv_login);
        assertNotNull("a dot-led e-mail shakes", login.findViewById(R.id.et_email).getAnimation());
        // Lets three seconds of wall-clock time pass, so any request the taps might have queued
        // has time to reach the server before the count is compared.
        long quiet = System.currentTimeMillis() + 3000;
        settle(() -> System.currentTimeMillis() > quiet);

        assertEquals("nothing was sent", saltsBefore, server.posted("salt.json").size());
        // A null latest dialog means no dialog at all was shown during the test.
        assertNull("no error dialog for a form fault", ShadowDialog.getLatestDialog());
    }

    /** Signed out, the tab offers the sign-in view; a custom role chosen under "Other" shows instead of "Other"; an unpaid plan shows its name. */
    @Test
    public void profileTabDisplayRules() throws Exception {
        cloud();
        // EXTRA_START_ITEM 4 is the value these tests use to open the Profile tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_START_ITEM", 4);
        MainActivity signedOut = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, signedOut.findViewById(R.id.layout_profile_empty).getVisibility());
        assertEquals(View.GONE, signedOut.findViewById(R.id.layout_profile).getVisibility());

        // The account is created with "Oli" and "" as its further arguments. The Profile tab is
        // then expected to show the single initial "O".
        String token = account("oli@school.test", "pw", "Oli", "");
        // The role is written on the server directly with the token before signIn. The tab
        // therefore has to show what the account holds, not what a picker chose.
        MelvofenCloudApiHelper.INSTANCE.createApi(RuntimeEnvironment.getApplication(), token)
                .editProfile(new EditProfile(new EditRole("Robotics coach", "Other"))).execute();
        signIn(token);
        // A new MainActivity is built after signIn, and the signed-out one is simply left open.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Robotics coach", ((TextView) main.findViewById(R.id.text_role_value)).getText().toString());
        assertEquals("O", ((TextView) main.findViewById(R.id.text_initials)).getText().toString());
        assertEquals("Free", ((TextView) main.findViewById(R.id.text_account_type_value)).getText().toString());
    }
    /**
     * Auto sign-out at start (SplashLoader): with the switch on, a session left 24 hours or more is
     * cleared and the introduction opens; less than 24 hours, or the switch off, keeps it.
     */
    @Test
    public void startSignsOutASessionLeft24Hours() throws Exception {
        cloud();
        String token = account("eve@school.test", "pw");
        long hour = 3600_000L;
        // After writing KEY_ENABLED, MelreMexManager.enabled is expected to follow at once, which
        // the next assert checks.
        MelreMexManager.sharedPreferences.edit().putBoolean(MelreMexSettings.KEY_ENABLED, true).commit();
        assertTrue("the timer follows the setting", MelreMexManager.enabled);

        // The limit is inclusive. At 23 hours away the session is kept; at exactly 24 hours it is
        // cleared.
        assertTrue("23 hours away", startsSignedIn(token, 23 * hour));
        assertFalse("24 hours away", startsSignedIn(token, 24 * hour));
        // startsSignedIn clears started activities on each call, so the next intent here is the
        // one from the 24-hour start.
        assertEquals(IntroductionActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        MelreMexManager.sharedPreferences.edit().putBoolean(MelreMexSettings.KEY_ENABLED, false).commit();
        // With the switch off, even 25 hours away keeps the session.
        assertTrue("switched off, 25 hours away", startsSignedIn(token, 25 * hour));
    }

    /** Signs in, leaves the app {@code away} ms ago, then starts it afresh (a new process: no session in memory). */
    private static boolean startsSignedIn(String token, long away) throws Exception {
        signIn(token);
        // The last pause is set to now minus away. For 24 hours that is now minus 86,400,000 ms.
        MelreMexManager.sharedPreferences.edit().putLong(MelreMexManager.KEY_LAST_PAUSE, System.currentTimeMillis() - away).commit();
        // Dropping the in-memory user means that isLoggedIn afterwards reflects only what the
        // splash decided.
        AccountHelper.INSTANCE.currentUser = null;
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        settle(splash::isFinishing);
        // Asserting isFinishing after settle makes a splash that never hands over fail here,
        // instead of showing up as a wrong sign-in result.
        assertTrue("the splash hands over", splash.isFinishing());
        return AccountHelper.INSTANCE.isLoggedIn();
    }

    /** "Other" in the role picker: saving waits for two typed characters, then sends the typed role under "Other" and keeps it locally. */
    @Test
    public void otherRoleSendsTheTypedRole() throws Exception {
        CloudServer server = cloud();
        signIn(account("ola@school.test", "pw"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_START_ITEM", 4);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.view_role).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View root = ((SelectRoleFragment) main.getSupportFragmentManager().findFragmentByTag(SelectRoleFragment.TAG)).requireView();
        RecyclerView list = root.findViewById(R.id.rv_role);
        // The role list fills asynchronously, so the test waits for at least one item.
        settle(() -> list.getAdapter().getItemCount() > 0);
        // A RecyclerView creates its child rows only during layout. Measuring and laying it out
        // lets row() find the rows.
        layOut(list);
        row(list, "Other").findViewById(R.id.cl_role).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Laid out again because choosing "Other" changes its row and reveals et_role.
        layOut(list);
        EditText typed = row(list, "Other").findViewById(R.id.et_role);
        assertEquals(View.VISIBLE, typed.getVisibility());
        TextView save = root.findViewById(R.id.btn_save);
        // Save stays disabled with one character and is enabled once the full role is typed.
        typed.setText("R");
        assertFalse("one character is not a role", save.isEnabled());
        typed.setText("Robotics coach");
        assertTrue(save.isEnabled());
        save.performClick();

        settle(() -> !server.posted("user/profile/edit.json").isEmpty());
        List<CloudServer.Recorded> edits = server.posted("user/profile/edit.json");
        // The last edit post is the one this save produced. Its role object carries "Other" as
        // rolePreset and the typed text as roleCustom.
        JsonObject role = JsonParser.parseString(edits.get(edits.size() - 1).bodyText()).getAsJsonObject().getAsJsonObject("role");
        assertEquals("Other", role.get("rolePreset").getAsString());
        assertEquals("Robotics coach", role.get("roleCustom").getAsString());
        // The local session updates only after the server replies. The loop runs up to 20 times,
        // each moving the clock 200 ms and settling, about 4 seconds of clock in all.
        for (int i = 0; i < 20 && !"Robotics coach".equals(AccountHelper.INSTANCE.getSession().user.getRoleCustom()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
            settle(() -> true);
        }
        assertEquals("Robotics coach", AccountHelper.INSTANCE.getSession().user.getRoleCustom());
        assertEquals("Other", AccountHelper.INSTANCE.getSession().user.getRolePreset());
    }

    private static View row(RecyclerView list, String name) {
        // Searches only the rows currently attached as children, matching on their text_role
        // label, so an off-screen row would not be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.text_role)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row " + name);
    }

    private static void layOut(View view) {
        // Uses exact 1080 by 1920 measure specs, then lays the view out at those same bounds.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
