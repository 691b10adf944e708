package app.login;

import static app.login.AccountScreens.account;
import static app.login.AccountScreens.cloud;
import static app.login.AccountScreens.settle;
import static app.login.AccountScreens.signIn;
import static app.login.AccountScreens.tap;
import static app.login.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.api.callback.MelvofenCloudApiHelper;

import com.melvofen.android.R;
import com.melvofen.android.login.LoginActivity;
import com.melvofen.android.profile.EditProfile;
import com.melvofen.android.profile.EditRole;
import com.melvofen.android.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;

/** The rules the account screens rest on: which log-in forms reach the cloud, what the Profile tab shows. */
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
        int saltsBefore = server.posted("salt.json").size();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        type(login, R.id.et_email, "kai@school.test");
        type(login, R.id.et_password, "");
        tap(login, R.id.tv_login);
        assertNotNull("the empty password shakes", login.findViewById(R.id.et_password).getAnimation());
        assertNull(login.findViewById(R.id.et_email).getAnimation());

        type(login, R.id.et_email, ".kai@school.test");
        type(login, R.id.et_password, "pw");
        login.findViewById(R.id.et_password).clearAnimation();
        tap(login, R.id.tv_login);
        assertNotNull("a dot-led e-mail shakes", login.findViewById(R.id.et_email).getAnimation());
        settle(() -> false);

        assertEquals("nothing was sent", saltsBefore, server.posted("salt.json").size());
        assertNull("no error dialog for a form fault", ShadowDialog.getLatestDialog());
    }

    /** Signed out, the tab offers the sign-in view; a custom role chosen under "Other" shows instead of "Other"; an unpaid plan shows its name. */
    @Test
    public void profileTabDisplayRules() throws Exception {
        cloud();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_START_ITEM", 4);
        MainActivity signedOut = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, signedOut.findViewById(R.id.layout_profile_empty).getVisibility());
        assertEquals(View.GONE, signedOut.findViewById(R.id.layout_profile).getVisibility());

        String token = account("oli@school.test", "pw", "Oli", "");
        MelvofenCloudApiHelper.INSTANCE.createApi(RuntimeEnvironment.getApplication(), token)
                .editProfile(new EditProfile(new EditRole("Robotics coach", "Other"))).execute();
        signIn(token);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Robotics coach", ((TextView) main.findViewById(R.id.text_role_value)).getText().toString());
        assertEquals("O", ((TextView) main.findViewById(R.id.text_initials)).getText().toString());
        assertEquals("Free", ((TextView) main.findViewById(R.id.text_account_type_value)).getText().toString());
    }
}
