/*
 * Robolectric tests, with the main looper paused, of two behaviours every screen shares. A screen
 * started before the app has started is redirected to StartActivity, which later opens the same
 * intent again with the clear-top and single-top flags. The back key follows the
 * KEY_BACK_BUTTON_ENABLED preference. The splash does its work off the main thread, so the first
 * test idles the looper and sleeps in a loop until the splash is finishing.
 */
package app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.preference.PreferenceManager;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.splashscreen.StartActivity;
import com.melvofen.android.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** What every screen does through BaseActivity: the cold-start guard and the back-key preference. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BaseActivityTest {

    /** A screen opened before the app has started goes through the splash, which then opens it as asked (and nothing else). */
    @Test
    public void coldStartGuardSendsLaunchThroughSplashWhichReplaysIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent asked = new Intent(app, MainActivity.class).putExtra("EXTRA_START_ITEM", 0);
        // Only create runs, so the redirect happens during creation; it is read from the
        // application's queue of started activities.
        Robolectric.buildActivity(MainActivity.class, asked).create();
        Intent toSplash = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), toSplash.getComponent().getClassName());

        StartActivity splash = Robolectric.buildActivity(StartActivity.class, toSplash).setup().get();
        // Runs up to 1200 rounds of 25 ms, about 30 seconds, and stops as soon as the splash is
        // finishing.
        for (int i = 0; i < 1200 && !splash.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        Intent replay = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals(0, replay.getIntExtra("EXTRA_START_ITEM", -1));
        // Exactly these two flags, which bring an existing MainActivity to the top instead of
        // stacking a second one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, replay.getFlags());
        assertNull("a replay opens no introduction", shadowOf(app).getNextStartedActivity());
        assertTrue(MelvofenCapture.getInstance().enabled);

        // started: the guard lets screens through
        Robolectric.buildActivity(MainActivity.class, replay).create();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** With "back button" off in the advanced settings the back key does nothing; on, it closes the screen. */
    @Test
    public void backKeyFollowsPreference() {
        Application app = RuntimeEnvironment.getApplication();
        // Marks the app as started directly, so this MainActivity is not redirected to the splash.
        MelvofenCapture.getInstance().enabled = true;
        // the key AdvancedSettingsFragment's switch writes
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("KEY_BACK_BUTTON_ENABLED", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("EXTRA_START_ITEM", 2)).setup().get();
        pressBack(main);
        assertFalse(main.isFinishing());

        // The same activity is kept, so the new value takes effect without recreating the screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("KEY_BACK_BUTTON_ENABLED", true).commit();
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    /**
     * Sends the down and then the up event of one press, then runs posted main-looper work so a
     * finish is visible to isFinishing.
     */
    private static void pressBack(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
