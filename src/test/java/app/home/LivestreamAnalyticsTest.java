/*
 * Checks that opening a live-stream app from Home while signed in posts an app-used event and a
 * base battery log to a CloudServer started for the test. The app is pointed at that server by
 * writing its base URL into the api_url preference before signing in. homeWith prepares an
 * installed app, a tracking G3 base and the Home screen. tapOnHome clicks an icon and returns the
 * warning shown before launch. Both helpers and await are package-visible statics, and
 * LivestreamTeamPostTest reuses them.
 */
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

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.R;
import com.melvofen.android.swivlconnect.device.MelvofenGeneration;
import com.melvofen.android.ui.activity.MainActivity;

import app.devicestate.BaseInfo;
import app.devicestate.DeviceStateStore;
import app.livestream.LivestreamWarningFragment;
import app.login.AccountHelper;
import app.login.AccountScreens;
import app.state.CaptureSettings;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import standin.cloud.CloudServer;

/** Opening a live-stream app from Home tells the cloud (stand-in) which app was used and the batteries at that moment. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LivestreamAnalyticsTest {
    private CloudServer server;
    private ActivityController<MainActivity> controller;

    @After
    public void stop() {
        // The activity is torn down before the server stops. Either may still be null if the test
        // failed early.
        if (controller != null) controller.pause().stop().destroy();
        if (server != null) server.stop();
    }

    /**
     * Polls up to 1200 times at 50 ms each, so about 60 seconds. Each round idles the main looper
     * so main-thread callbacks from background work can run. The final assert turns a timeout into
     * a test failure.
     */
    static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("reached in time", done.getAsBoolean());
    }

    /** The live-stream app {@code packageName} installed, a tracking G3 base at 80 % on its adapter, then Home. */
    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> homeWith(Application app, String packageName) {
        PackageInfo stream = new PackageInfo();
        stream.packageName = packageName;
        // Installs the package with a "<package>.Main" activity that carries a MAIN/LAUNCHER
        // filter, so the app can launch it.
        shadowOf(app.getPackageManager()).installPackage(stream);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        ((MutableLiveData<BaseInfo>) DeviceStateStore.getInstance().state).setValue(new BaseInfo("uid", true, true, false, false, null, false,
                MelvofenGeneration.MELVOFEN_G3, false, false, null, "base", 80, null, false, null, null, null, false, false, true));
        // Sets the same capture flag and preferences field that the splash loader sets on the way
        // to the main screen.
        MelvofenCapture.getInstance().enabled = true;
        CaptureSettings.preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // Marks the live-stream onboarding as already seen, so the first tap leads to the warning
        // and not to the onboarding video.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.first_click_livestreaming_key), true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("EXTRA_START_ITEM", 2)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Taps the live-stream app {@code iconId} on Home; returns the warning that comes before the app opens. */
    static Fragment tapOnHome(MainActivity main, int iconId) {
        // Clicks the icon in every HomeScreenFragment found. If there is none, nothing is clicked
        // and the lookup below returns null, and the caller then fails on requireView.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeScreenFragment) fragment.requireView().findViewById(iconId).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(LivestreamWarningFragment.class.getName());
    }

    private CloudServer.Recorded appUsed() {
        for (CloudServer.Recorded r : server.posted("track.json")) {
            // Returns the first track.json post whose eventName is swLivestreamAppUsed, or null if
            // none has arrived yet. This lets await call it repeatedly.
            if ("swLivestreamAppUsed".equals(r.params.get("eventName"))) return r;
        }
        return null;
    }

    @Test
    public void signedInUserOpeningZoomPostsAppUsedAndBatteryLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server is given the app's own client_id and client_secret_key strings.
        server = CloudServer.start(app.getString(R.string.client_id), app.getString(R.string.client_secret_key));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.api_url_key), server.baseUrl()).commit();
        String token = AccountScreens.account("stream@school.test", "secret1");
        // fetchProfile completes asynchronously, so the test waits on isLoggedIn before opening
        // Home.
        AccountHelper.INSTANCE.fetchProfile(token, null);
        await(AccountHelper.INSTANCE::isLoggedIn);

        controller = homeWith(app, "us.zoom.videomeetings");
        Fragment warning = tapOnHome(controller.get(), R.id.img_zoom);
        warning.requireView().findViewById(R.id.btn_go_livestreaming_warn).performClick();
        // One second of clock lets the delayed launch that follows the warning run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Waits until both the event and at least one log.json post have arrived.
        await(() -> appUsed() != null && !server.posted("log.json").isEmpty());
        CloudServer.Recorded used = appUsed();
        assertEquals("zoom", used.params.get("eventProperties[swLivestreamAppName]"));
        // The event must carry the signed-in token in the form Token token="...".
        assertEquals("Token token=\"" + token + "\"", used.authorization);
        JsonObject log = JsonParser.parseString(server.posted("log.json").get(0).bodyText()).getAsJsonObject();
        // Takes the entry array from "data" if present; otherwise it uses the first key whose
        // value is an array, so the check does not depend on that key's name.
        JsonArray entries = log.getAsJsonArray(log.has("data") ? "data" : log.keySet().stream().filter(k -> log.get(k).isJsonArray()).findFirst().get());
        // The last entry must be the base battery entry taken at livestream_app_start. It must
        // report 80, the level homeWith posted.
        JsonObject baseEntry = entries.get(entries.size() - 1).getAsJsonObject();
        assertEquals("base_battery_level", baseEntry.get("event").getAsString());
        assertEquals("livestream_app_start", baseEntry.get("moment").getAsString());
        assertEquals(80, baseEntry.get("batteryLevel").getAsInt());
        // the account has no team, so the team's livestream post is not sent
        assertTrue(server.posted("livestream").isEmpty());
        // A last idle runs main-thread work still queued before the @After destroys the activity.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
