package standin.google;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Collection;

import org.robolectric.shadows.ShadowActivity;

/**
 * Test glue: the user answering Google's sign-in screen. The app starts the sign-in stand-in's intent for
 * a result; no screen opens for it here, so these calls answer the open request in its place and deliver
 * the answer to the activity on screen, which started it, as Android delivers an activity result
 * (onActivityResult with the request's code).
 */
public final class GoogleSignInScreen {
    private static final String SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private GoogleSignInScreen() {
    }

    /** The user picks the account EMAIL of NAME ("Given Family"); returns the account the screen hands back. */
    public static GoogleSignInAccount pick(String email, String name) {
        Activity host = host();
        Intent request = request(host);
        String[] names = name.trim().split("\\s+", 2);
        Intent data = GoogleSignIn.resultFor(request, email, names[0], names.length > 1 ? names[1] : "");
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, data);
        return GoogleSignIn.accountIn(data);
    }

    /** The user leaves the screen without picking an account. */
    public static void cancel() {
        Activity host = host();
        shadowOf(host).receiveResult(request(host), Activity.RESULT_CANCELED, new Intent());
    }

    /** Whether the last activity the app started is Google's sign-in screen, for a result. */
    public static boolean isOpen() {
        ShadowActivity.IntentForResult last = shadowOf(host()).peekNextStartedActivityForResult();
        return last != null && SIGN_IN.equals(last.intent.getAction()) && last.requestCode >= 0;
    }

    /** The resumed activity (the one below the sign-in screen on a phone). */
    private static Activity host() {
        Collection<Activity> resumed = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED);
        if (resumed.size() != 1) throw new IllegalStateException("no single activity on screen: " + resumed);
        return resumed.iterator().next();
    }

    /** The sign-in request the app started last, taken off the started list (each screen answers once). */
    private static Intent request(Activity host) {
        for (ShadowActivity.IntentForResult next; (next = shadowOf(host).getNextStartedActivityForResult()) != null; ) {
            if (SIGN_IN.equals(next.intent.getAction()) && next.requestCode >= 0) return next.intent;
        }
        throw new IllegalStateException("Google's sign-in screen is not open");
    }
}
