package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Pair;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.R;
import com.melvofen.android.swivlconnect.device.MelvofenGeneration;
import com.melvofen.android.ui.activity.MainActivity;

import app.api.callback.MelvofenCloudApiHelper;
import app.devicestate.BaseInfo;
import app.devicestate.DeviceStateStore;
import app.livestream.LivestreamWarningFragment;
import app.login.AccountHelper;
import app.state.CaptureSettings;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
    @SuppressWarnings("unchecked")
    public void teamMemberOpeningWebexPostsLivestream() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = CloudServer.start(app.getString(R.string.client_id), app.getString(R.string.client_secret_key));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.api_url_key), server.baseUrl()).commit();
        MelvofenCloudApiHelper.LoginRequest signUp = new MelvofenCloudApiHelper.LoginRequest();
        signUp.setEmail("teacher@team.test");
        signUp.setPassword("secret1");
        Pair<Map<String, String>, String> params = signUp.buildParams();
        String token = MelvofenCloudApiHelper.INSTANCE.createApi(app, null).signUp(params.first, params.second).execute().body().getSuccess().getToken();
        server.setTeam("teacher@team.test", "Maths department");
        AccountHelper.INSTANCE.fetchProfile(token, null);
        LivestreamAnalyticsTest.await(AccountHelper.INSTANCE::isLoggedIn);

        // Webex is installed; a tracking G3 base
        PackageInfo webex = new PackageInfo();
        webex.packageName = "com.cisco.webex.meetings";
        shadowOf(app.getPackageManager()).installPackage(webex);
        ComponentName launcher = new ComponentName(webex.packageName, webex.packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        ((MutableLiveData<BaseInfo>) DeviceStateStore.getInstance().state).setValue(new BaseInfo("uid", true, true, false, false, null, false,
                MelvofenGeneration.MELVOFEN_G3, false, false, null, "base", 80, null, false, null, null, null, false, false, true));
        MelvofenCapture.getInstance().enabled = true;
        CaptureSettings.preferences = PreferenceManager.getDefaultSharedPreferences(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.first_click_livestreaming_key), true).commit();

        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("EXTRA_START_ITEM", 2)).setup();
        MainActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        HomeScreenFragment home = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeScreenFragment) home = (HomeScreenFragment) fragment;
        }
        home.requireView().findViewById(R.id.img_webex).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment warning = main.getSupportFragmentManager().findFragmentByTag(LivestreamWarningFragment.class.getName());
        long before = System.currentTimeMillis() / 1000;
        warning.requireView().findViewById(R.id.btn_go_livestreaming_warn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        LivestreamAnalyticsTest.await(() -> !server.posted("livestream").isEmpty());
        CloudServer.Recorded posted = server.posted("livestream").get(0);
        assertEquals("Webex", posted.params.get("app"));
        assertEquals("Traditional", posted.params.get("type"));
        long timestamp = Long.parseLong(posted.params.get("timestamp"));
        assertTrue("seconds since the epoch: " + timestamp, timestamp >= before && timestamp <= System.currentTimeMillis() / 1000 + 1);
        assertEquals("Token token=\"" + token + "\"", posted.authorization);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
