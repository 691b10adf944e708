/*
 * Drives ApiUrlView's URL field inside a real MainActivity and checks what a confirmed switch
 * does. Each test builds the main screen on its home item and hands the view the activity's
 * fragment manager. It then wires ApiUrlEditorActionListener to the EditText and fires
 * IME_ACTION_DONE, which brings up the switch question that AccountScreens.dialogMessage reads.
 * The first test confirms the switch, then checks the stored preference, the base URL the API
 * helper reports and the cleared session. The second parcels the activity with the question open
 * and answers it in the rebuilt activity.
 */
package app.login;

import static app.login.AccountScreens.account;
import static app.login.AccountScreens.cloud;
import static app.login.AccountScreens.dialogMessage;
import static app.login.AccountScreens.settle;
import static app.login.AccountScreens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import app.api.callback.MelvofenCloudApiHelper;
import app.apiurl.ApiUrlEditorActionListener;
import app.apiurl.ApiUrlView;

import com.melvofen.android.Phone;
import com.melvofen.android.R;
import com.melvofen.android.splashscreen.StartActivity;
import com.melvofen.android.ui.activity.MainActivity;

import java.lang.ref.WeakReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;

/**
 * The developer API URL switch. Settings adds ApiUrlView only in debug builds (MainSettingsFragment
 * compares the build type, "prod" here, with "debug"), so the view is set up here as that branch
 * sets it up. Its activity reference is left empty: the code's own seam, with which the restart
 * (StartActivity, then Runtime.exit(0)) is skipped and the test process lives on.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ApiUrlSwitchTest {

    @After
    public void tearDown() {
        // The session and LoginController's pending flags are static, so they are reset here or
        // the next test would start signed in.
        AccountScreens.signOut();
    }

    @Test
    public void confirmedUrlIsStoredAndTheAccountReset() throws Exception {
        // cloud() starts the server on first use and writes its baseUrl into every context's API
        // URL preference; the equality check on the field below depends on this.
        CloudServer server = cloud();
        String token = account("dev@school.test", "pw");
        // The account is signed in before the switch so the test can show that confirming clears
        // it.
        signIn(token);
        // EXTRA_START_ITEM 2 opens the main screen on its home item, the same value the login flow
        // sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_START_ITEM", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // In paused looper mode, work posted during setup runs only when the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        ApiUrlView view = new ApiUrlView(main, null, 0, 6);
        // Only the fragment manager is supplied, taken from the running MainActivity.
        view.fragmentRef = new WeakReference<>(main.getSupportFragmentManager());
        EditText edit = view.findViewById(R.id.edit_api_url);
        // The field is filled from the helper's current base URL, so the next assertion checks
        // that the helper reads the preference cloud() wrote.
        edit.setText(MelvofenCloudApiHelper.INSTANCE.getBaseUrl(main));
        edit.setOnEditorActionListener(new ApiUrlEditorActionListener(view, edit));
        assertEquals(server.baseUrl(), edit.getText().toString());

        // A staging path on the same origin; the dialog text expected next is the staging message.
        String other = server.origin() + "/staging/api/v5/";
        edit.setText(other);
        // Earlier start requests are cleared so the StartActivity check at the end sees only what
        // the switch started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(main.getString(R.string.switch_staging_message), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the Yes button posted before the results are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The new URL must land both in the preference and in what the helper returns.
        assertEquals(other, PreferenceManager.getDefaultSharedPreferences(main).getString(main.getString(R.string.api_url_key), null));
        assertEquals(other, MelvofenCloudApiHelper.INSTANCE.getBaseUrl(main));
        assertFalse("the account is reset", AccountHelper.INSTANCE.isLoggedIn());
        // The stored user entry must be gone along with the session.
        assertNull(AccountHelper.INSTANCE.getPrefs().getString(AccountHelper.INSTANCE.userPrefKey, null));
        // the restart waits 500 ms and, given no activity, stops there
        Thread.sleep(800);
        // With a condition that is already true, settle skips its loop and only idles the main
        // looper once, running whatever the delayed restart posted.
        settle(() -> true);
        // Every queued start request is drained, and none may name StartActivity.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(StartActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName()));
        }
    }

    /** The switch question open, the screen stops and its state is parcelled as Android does; restored from it, Yes closes the question. */
    @Test
    public void switchQuestionOpenWhenTheScreenStops() throws Exception {
        // This test never calls cloud(); only the question dialog is checked, so a loopback URL on
        // port 1 is enough.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_START_ITEM", 2);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        ApiUrlView view = new ApiUrlView(main, null, 0, 6);
        view.fragmentRef = new WeakReference<>(main.getSupportFragmentManager());
        EditText edit = view.findViewById(R.id.edit_api_url);
        edit.setOnEditorActionListener(new ApiUrlEditorActionListener(view, edit));
        edit.setText("http://127.0.0.1:1/staging/api/v5/");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(main.getString(R.string.switch_staging_message), dialogMessage());

        Bundle restored = Phone.stoppedAndParcelled(controller);
        // A fresh MainActivity is built from the parcelled bundle; the first controller is not
        // used again.
        Robolectric.buildActivity(MainActivity.class, intent).setup(restored);
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog must be showing after the restore, and Yes must dismiss it.
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("the question is shown again", question.isShowing());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(question.isShowing());
    }
}
