/*
 * Checks that the role prompt, shown over the main screen to a signed-in cloud user with no role,
 * can be skipped for good. The what's-new popup is marked as seen first, so the prompt is the
 * fragment on top when MainActivity starts. The prompt must show the user's full name and email
 * and hide the team line. The test ticks "don't show again" before pressing skip. It then expects
 * the prompt fragment to be gone, a stored false under open_role_other_again, and the user still
 * logged in.
 */
package app.role;

import static app.login.AccountScreens.account;
import static app.login.AccountScreens.cloud;
import static app.login.AccountScreens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.capture.whatsnew.WhatsNewPolicy;
import app.login.AccountHelper;
import app.login.AccountScreens;

import com.melvofen.android.R;
import com.melvofen.android.role.PromptRoleFragment;
import com.melvofen.android.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** The role prompt over the main screen for a user without a role: skip, "don't show again". */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RolePromptJobTest {

    @After
    public void tearDown() {
        // The session lives on the AccountHelper.INSTANCE singleton, so signing out after each
        // test keeps this account from carrying into later tests in the same process.
        AccountScreens.signOut();
    }

    @Test
    public void skipWithDontShowAgainClosesThePromptForGood() throws Exception {
        cloud();
        signIn(account("pia@school.test", "pw", "Pia", "Berg"));
        // what's new was seen on an earlier start (it would cover the prompt)
        AccountHelper.INSTANCE.getSession().user.setWhatsNewPopupOpenedVersionNum(WhatsNewPolicy.latestVersion);

        // Start item 2 here; the settings tests pass 3 to land on the Settings tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_START_ITEM", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // In PAUSED looper mode, the work that setup() posts waits in the queue, so idling runs it
        // and the prompt fragment is added before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        PromptRoleFragment prompt = (PromptRoleFragment) main.getSupportFragmentManager().findFragmentByTag(PromptRoleFragment.Companion.getTAG());
        assertNotNull("a user without a role is asked for one", prompt);
        View root = prompt.requireView();
        assertEquals("Pia Berg", ((TextView) root.findViewById(R.id.name_user_prompt_role)).getText().toString());
        assertEquals("pia@school.test", ((TextView) root.findViewById(R.id.email_user_prompt_role)).getText().toString());
        // The account was made without a team, so the team line must be GONE, not just empty.
        assertEquals("no team, no team line", View.GONE, root.findViewById(R.id.team_user_prompt_role).getVisibility());

        ((CheckBox) root.findViewById(R.id.cb_dont_show_prompt_role)).setChecked(true);
        // The checkbox is set before the click, so the skip handler sees it checked when it
        // decides what to store.
        root.findViewById(R.id.btn_skip_role).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull("skipped", main.getSupportFragmentManager().findFragmentByTag(PromptRoleFragment.Companion.getTAG()));
        // The lookup default is true, so a missing preference fails too; only an explicitly stored
        // false passes.
        assertFalse("not asked again on a later start", PreferenceManager.getDefaultSharedPreferences(main)
                .getBoolean(main.getString(R.string.open_role_other_again), true));
        assertTrue(AccountHelper.INSTANCE.isLoggedIn());
    }
}
