package com.melvofen.android.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.melvofen.android.login.IntroductionActivity;
import com.melvofen.android.ui.activity.MainActivity;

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
    public void coldStartLoggedOutOpensHomeThenIntroduction() {
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        for (int i = 0; i < 50 && !splash.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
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
}
