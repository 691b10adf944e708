/*
 * Exercises the main screen's Profile tab against a local CloudServer: the fields it shows,
 * sign-out with its confirmation dialog, the auto sign-out switch, the account web link and the
 * role picker. Each test calls AccountScreens.cloud(), signs in with a token from account(), then
 * opens MainActivity with EXTRA_START_ITEM 4. tearDown signs out so the session does not reach the
 * next test. Cloud calls complete asynchronously, so tests wait with settle() on the condition
 * they need, such as a recorded POST, and idle the paused main looper to run posted work.
 */
package app.role;

import static app.login.AccountScreens.account;
import static app.login.AccountScreens.cloud;
import static app.login.AccountScreens.settle;
import static app.login.AccountScreens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.login.AccountHelper;
import app.login.AccountScreens;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvofen.android.R;
import com.melvofen.android.login.IntroductionActivity;
import com.melvofen.android.role.SelectRoleFragment;
import com.melvofen.android.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import melremex.MelreMexManager;
import melremex.MelreMexSettings;
import standin.cloud.CloudServer;

/** The Profile tab of the main screen: what it shows, signing out, choosing a role. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ProfileJobsTest {

    @After
    public void tearDown() {
        // The session lives in AccountHelper.INSTANCE for the whole process, so it is cleared
        // after every test, pass or fail.
        AccountScreens.signOut();
    }

    private static MainActivity profileTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_START_ITEM", 4);
        // The tab's views are read right after this returns, so work posted on the paused looper
        // must run first.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void profileTabShowsTheSessionsFields() throws Exception {
        CloudServer server = cloud();
        String token = account("ann.lee@school.test", "pw", "Ann", "Lee");
        // Plan and team are set on the server after the account exists and before signIn, so the
        // profile fetched at sign-in carries them.
        server.setPlan("ann.lee@school.test", "pro");
        server.setTeam("ann.lee@school.test", "Science");
        signIn(token);

        MainActivity main = profileTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_profile).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_profile_empty).getVisibility());
        // Initials take the first letter of the first name and of the last name.
        assertEquals("AL", text(main, R.id.text_initials));
        assertEquals("Ann Lee", text(main, R.id.text_name));
        assertEquals("ann.lee@school.test", text(main, R.id.text_email));
        assertEquals("pro", text(main, R.id.text_account_type_value));
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_team).getVisibility());
        assertEquals("Science", text(main, R.id.text_team));
    }

    /** A last name of only a space gives the first name's initial alone. */
    @Test
    public void blankLastNameGivesOneInitial() throws Exception {
        cloud();
        signIn(account("ann.b@school.test", "pw", "Ann", " "));
        assertEquals("A", text(profileTab(), R.id.text_initials));
    }

    @Test
    public void profileTabOpensForAFirstNameOfSpaces() throws Exception {
        cloud();
        signIn(account("space@school.test", "pw", " ", "Lee"));

        MainActivity main = profileTab();
        // The mirror of the blank last name: a first name of a space leaves only the last name's
        // initial, and the tab still opens.
        assertEquals("L", text(main, R.id.text_initials));
    }

    @Test
    public void signOutFromProfileTabEndsTheSession() throws Exception {
        CloudServer server = cloud();
        String token = account("out@school.test", "pw");
        signIn(token);

        MainActivity main = profileTab();
        main.findViewById(R.id.view_sign_out).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation is taken as the latest dialog Robolectric saw; its message is checked
        // before Yes is pressed.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialog_message_logout), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // Earlier starts are cleared so the list below holds only what the sign-out starts.
        shadowOf(main).clearNextStartedActivities();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AccountHelper.INSTANCE.isLoggedIn());
        assertTrue(main.isFinishing());
        // the new stack, main screen below the introduction (TaskStackBuilder.startActivities)
        List<String> started = new ArrayList<>();
        // Drains every recorded start; exactly two are expected, checked by membership since their
        // order is not asserted.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) started.add(next.getComponent().getClassName());
        assertEquals(2, started.size());
        assertTrue(started.contains(MainActivity.class.getName()));
        assertTrue(started.contains(IntroductionActivity.class.getName()));
        // The request is checked only once the server has recorded it; the last sign-out recorded
        // must carry the signed-in token in the Token token="…" form.
        settle(() -> !server.posted("sign_out.json").isEmpty());
        List<CloudServer.Recorded> signOuts = server.posted("sign_out.json");
        assertEquals("Token token=\"" + token + "\"", signOuts.get(signOuts.size() - 1).authorization);
    }

    /** The sign-out question open, the screen turns (recreated with the dialog restored): its Yes still signs out. */
    @Test
    public void signOutQuestionKeepsItsYesThroughARotation() throws Exception {
        cloud();
        signIn(account("turn@school.test", "pw"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_START_ITEM", 4);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        screen.get().findViewById(R.id.view_sign_out).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() rebuilds the activity as a rotation does; the dialog read afterwards must be
        // the restored one and still showing.
        MainActivity main = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AccountHelper.INSTANCE.isLoggedIn());
        // main is the recreated instance, and it is the one expected to finish.
        assertTrue(main.isFinishing());
    }

    @Test
    public void autoSignOutSwitchTurnsTheTimerOn() throws Exception {
        cloud();
        signIn(account("tim@school.test", "pw"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_START_ITEM", 4);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        SwitchCompat autoSignOut = main.findViewById(R.id.switch_auto_sign_out);
        // The switch starts off for a freshly signed-in account.
        assertFalse(autoSignOut.isChecked());
        autoSignOut.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One click both saves the setting under MelreMexSettings.KEY_ENABLED and turns
        // MelreMexManager on.
        assertTrue(MelreMexSettings.sharedPreferences.getBoolean(MelreMexSettings.KEY_ENABLED, false));
        assertTrue("the timer follows the setting", MelreMexManager.enabled);
        // leaving the app now stamps the time the 24 hours count from
        screen.pause();
        shadowOf(Looper.getMainLooper()).idle();
        // KEY_LAST_PAUSE reads 0 when absent; a stamp within the last minute shows the pause wrote
        // the current time.
        long left = MelreMexManager.sharedPreferences.getLong(MelreMexManager.KEY_LAST_PAUSE, 0L);
        assertTrue(Math.abs(System.currentTimeMillis() - left) < 60_000L);

        // A second click turns the switch off again, clearing both the flag and the stored stamp.
        autoSignOut.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MelreMexManager.enabled);
        assertEquals("switched off, the stamp goes", 0L, MelreMexManager.sharedPreferences.getLong(MelreMexManager.KEY_LAST_PAUSE, 0L));
    }

    @Test
    public void accountWebLinkOpensTheBrowser() throws Exception {
        cloud();
        signIn(account("web@school.test", "pw"));

        MainActivity main = profileTab();
        // The link is started through the application, so its recorded starts are cleared and read
        // there, not on main.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.view_account_web).performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The browser is reached through an ACTION_VIEW Intent whose data string is the account
        // site.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://cloud.example", browser.getDataString());
    }

    @Test
    public void rolePickerSavesTheChosenRole() throws Exception {
        CloudServer server = cloud();
        signIn(account("rob@school.test", "pw"));

        MainActivity main = profileTab();
        main.findViewById(R.id.view_role).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SelectRoleFragment picker = (SelectRoleFragment) main.getSupportFragmentManager().findFragmentByTag(SelectRoleFragment.TAG);
        assertNotNull("the role picker opens", picker);
        View root = picker.requireView();
        RecyclerView list = root.findViewById(R.id.rv_role);
        // Roles come from the server; the list is laid out only once the adapter has items, so
        // there are rows to search.
        settle(() -> list.getAdapter().getItemCount() > 0);
        layOut(list);
        View coach = null;
        // Searches the laid-out children for the row whose text_role reads Coach; if several
        // match, the last one wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.text_role)).getText().toString().equals("Coach")) coach = row;
        }
        assertNotNull("the stand-in's roles are listed (GetRolesCallback sets LiveData: needs Retrofit to answer on the main thread, as on a phone)", coach);
        // The click goes to cl_role inside the row rather than to the row itself; btn_save then
        // sends the choice.
        coach.findViewById(R.id.cl_role).performClick();
        root.findViewById(R.id.btn_save).performClick();

        settle(() -> !server.posted("user/profile/edit.json").isEmpty());
        List<CloudServer.Recorded> edits = server.posted("user/profile/edit.json");
        // Reads the body of the last recorded edit as JSON; its role object must carry rolePreset
        // Coach.
        JsonObject role = JsonParser.parseString(edits.get(edits.size() - 1).bodyText()).getAsJsonObject().getAsJsonObject("role");
        assertEquals("Coach", role.get("rolePreset").getAsString());
        // the local user takes the role (on the repository's thread), and a second later the Profile tab shows it
        settle(() -> "Coach".equals(AccountHelper.INSTANCE.getSession().user.getRolePreset()));
        // Up to 20 rounds of 200 ms looper time, about 4 seconds, until the tab shows the role;
        // each round also calls settle with a condition that is already true.
        for (int i = 0; i < 20 && !"Coach".equals(text(main, R.id.text_role_value)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
            settle(() -> true);
        }
        assertEquals("Coach", AccountHelper.INSTANCE.getSession().user.getRolePreset());
        // Choosing a preset leaves the custom role as an empty string.
        assertEquals("", AccountHelper.INSTANCE.getSession().user.getRoleCustom());
        assertEquals("Coach", text(main, R.id.text_role_value));
    }

    private static void layOut(View view) {
        // Exact 1080 by 1920 specs give the list a definite size, so its rows are measured and
        // laid out for the search.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
