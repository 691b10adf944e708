/*
 * Signs a team member in against a CloudServer and opens Home with a live-stream app installed
 * through LivestreamAnalyticsTest.homeWith. The test taps that app's icon, confirms the warning
 * and then inspects the first livestream post. The post must name the app, give type Traditional,
 * carry the user's token and hold a timestamp in whole seconds. That timestamp must lie between
 * the moment just before the tap and the moment of the check.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.melvofen.android.R;
import com.melvofen.android.ui.activity.MainActivity;

import app.login.AccountHelper;
import app.login.AccountScreens;
import androidx.preference.PreferenceManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import standin.cloud.CloudServer;

/** A team member opening Webex from Home tells the cloud (stand-in) which app started the stream, when, and the audio setup. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LivestreamTeamPostTest {
    private CloudServer server;
    private ActivityController<MainActivity> controller;

    @After
    public void stop() {
        if (controller != null) controller.pause().stop().destroy();
        if (server != null) server.stop();
    }

    @Test
    public void teamMemberOpeningWebexPostsLivestream() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = CloudServer.start(app.getString(R.string.client_id), app.getString(R.string.client_secret_key));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.api_url_key), server.baseUrl()).commit();
        String token = AccountScreens.account("teacher@team.test", "secret1");
        // The team is set on the server before sign-in. LivestreamAnalyticsTest shows that an
        // account without a team sends no livestream post.
        server.setTeam("teacher@team.test", "Maths department");
        AccountHelper.INSTANCE.fetchProfile(token, null);
        LivestreamAnalyticsTest.await(AccountHelper.INSTANCE::isLoggedIn);

        controller = LivestreamAnalyticsTest.homeWith(app, "com.cisco.webex.meetings");
        Fragment warning = LivestreamAnalyticsTest.tapOnHome(controller.get(), R.id.img_webex);
        // Taken in seconds just before the click, so any timestamp stamped during the launch is at
        // least this value.
        long before = System.currentTimeMillis() / 1000;
        warning.requireView().findViewById(R.id.btn_go_livestreaming_warn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        LivestreamAnalyticsTest.await(() -> !server.posted("livestream").isEmpty());
        CloudServer.Recorded posted = server.posted("livestream").get(0);
        assertEquals("Webex", posted.params.get("app"));
        assertEquals("Traditional", posted.params.get("type"));
        long timestamp = Long.parseLong(posted.params.get("timestamp"));
        // The upper bound allows one extra second. For example, with before at 1000 and a check at
        // 1000.9 s, any timestamp from 1000 to 1001 passes.
        assertTrue("seconds since the epoch: " + timestamp, timestamp >= before && timestamp <= System.currentTimeMillis() / 1000 + 1);
        assertEquals("Token token=\"" + token + "\"", posted.authorization);
        // A last idle runs main-thread work still queued before the @After destroys the activity.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
