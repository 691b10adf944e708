package com.melvofen.android.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.melvofen.android.R;
import com.melvofen.android.capture.ui.CaptureActivity;
import com.melvofen.android.db.greendao.UserDbEntity;
import com.melvofen.android.login.IntroductionActivity;
import com.melvofen.android.ui.activity.MainActivity;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import app.api.ApiUser;
import app.data.ProjectRepository;
import app.login.AccountHelper;
import app.state.CaptureSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Cold start of a new user: the splash opens the main screen on Home and the introduction above it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartActivityTest {

    @Test
    public void coldStartLoggedOutOpensHomeThenIntroduction() throws Exception {
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        settle(splash::isFinishing);
        assertTrue("the splash hands over and finishes", splash.isFinishing());
        // Robolectric hands back the most recent start first: the introduction, then Home below it.
        Intent intro = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intro);
        assertEquals(IntroductionActivity.class.getName(), intro.getComponent().getClassName());
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("EXTRA_START_ITEM", -1));
    }

    @After
    public void signOut() {
        // AccountHelper and CaptureSettings are process-wide: leave no session for the next test
        AccountHelper.INSTANCE.clearSession();
        CaptureSettings.mode = null;
    }

    /** A user who signed in before: the session is restored at start-up and Home opens, no introduction. */
    @Test
    public void coldStartWithStoredSessionOpensHomeWithoutIntroduction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signInAndRestart(app);

        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        settle(splash::isFinishing);
        assertTrue("the splash hands over and finishes", splash.isFinishing());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("EXTRA_START_ITEM", -1));
        assertNull("no introduction for a signed-in user", shadowOf(app).getNextStartedActivity());
        assertTrue(AccountHelper.INSTANCE.isLoggedIn());
        assertEquals("the stored (encrypted) token is read back", "tok-7", AccountHelper.INSTANCE.getSession().getToken());
    }

    /** The landing screen chosen last (Capture here) opens for a signed-in user; a signed-out one gets Home and the introduction. */
    @Test
    public void storedLandingScreenAppliesToSignedInUserOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // RecordButtonViewManager stores Capture as 1 under this key
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(app.getString(R.string.landing_screen_pref_key), 1).commit();

        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        settle(splash::isFinishing);
        assertEquals(IntroductionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        signInAndRestart(app);
        splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        settle(splash::isFinishing);
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), landing.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Signs in the way the app does once the cloud has answered the profile request (a new local
     * user, its id in AccountHelper's preferences, the token moved to the key store), then forgets
     * the in-memory session as a restarted process would. The cloud URL points at a closed local
     * port, so the start-up profile refresh fails and the stored session is kept.
     */
    private static void signInAndRestart(Application app) throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.api_url_key), "http://127.0.0.1:" + closedPort + "/").commit();
        ApiUser profile = new Gson().fromJson("{\"user_id\":\"u-7\",\"first_name\":\"Ada\"}", ApiUser.class);
        new AccountHelper.ProfileRequestCallback(AccountHelper.INSTANCE, "tok-7", false, null).onSuccess(profile);
        settle(() -> {
            UserDbEntity user = ProjectRepository.INSTANCE.findUser("u-7");
            return user != null && user.getEncryptedToken() != null;
        });
        UserDbEntity stored = ProjectRepository.INSTANCE.findUser("u-7");
        assertNotNull("the login stored the user", stored);
        assertNull("the plain token was replaced by the encrypted one", stored.getToken());
        AccountHelper.INSTANCE.currentUser = null;
    }

    /** Runs the main looper and the repository's thread until done (real time: the loader and the network run on threads). */
    private static void settle(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ProjectRepository.executor.submit(() -> { }).get();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
