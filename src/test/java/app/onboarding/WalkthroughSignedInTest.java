/*
 * Signs a user in against a local CloudServer, then runs the robot walkthrough to its end. The
 * test checks that the walkthrough starts MainActivity on the Home tab with
 * FLAG_ACTIVITY_CLEAR_TOP. The server's base URL is written into the app's API URL preference
 * before the profile fetch, so the account calls reach it. The server is stopped in @After.
 */
package app.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.melvofen.android.R;
import com.melvofen.android.onboarding.launch.OnboardingRobotActivity;
import com.melvofen.android.ui.activity.MainActivity;

import app.login.AccountHelper;
import app.login.AccountScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import standin.cloud.CloudServer;

/** The robot walkthrough opened from Home ends on the main screen's Home tab for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WalkthroughSignedInTest {
    private CloudServer server;

    @After
    public void stop() {
        // server is still null when the test failed before the server started.
        if (server != null) server.stop();
    }

    @Test
    public void lastSlideOpensMainScreenForSignedInUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = CloudServer.start(app.getString(R.string.client_id), app.getString(R.string.client_secret_key));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.api_url_key), server.baseUrl()).commit();
        String token = AccountScreens.account("walk@school.test", "secret1");
        AccountHelper.INSTANCE.fetchProfile(token, null);
        // Polls up to 1200 times at 50 ms, about a minute, idling the main looper each round so
        // work posted there by the profile fetch can run.
        for (int i = 0; i < 1200 && !AccountHelper.INSTANCE.isLoggedIn(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(AccountHelper.INSTANCE.isLoggedIn());

        // as Home's "robot not connected" opens it
        Activity walkthrough = Robolectric.buildActivity(OnboardingRobotActivity.class,
                new Intent(app, OnboardingRobotActivity.class).putExtra(OnboardingRobotActivity.extraFirstIntro, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Five taps: four move through slides 0 to 4, and the fifth, on the last slide, ends the
        // walkthrough.
        for (int slide = 0; slide < 5; slide++) {
            walkthrough.findViewById(R.id.tv_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent main = shadowOf(walkthrough).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("EXTRA_START_ITEM", -1));
        // With CLEAR_TOP set, a main screen already in the task is brought back with the
        // activities above it cleared, rather than stacked anew.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
