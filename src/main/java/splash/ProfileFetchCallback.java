package splash;

import com.melvofen.android.splashscreen.StartActivity;

import java.lang.ref.WeakReference;

import app.api.callback.ResultCallback;
import app.login.UserProfile;

/**
 * Ends the splash once the profile refresh has answered. A failure (signed out, offline, server
 * error) still opens the next screen: the app works with the session it has. Callers may answer
 * on any thread, so the screen is opened on the main thread, and not at all once the splash is
 * gone.
 */
public final class ProfileFetchCallback implements ResultCallback<UserProfile> {
    private final WeakReference<StartActivity> activity;
    private boolean done;

    public ProfileFetchCallback(StartActivity activity) {
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public void onSuccess(UserProfile result) {
        next();
    }

    @Override
    public void onError(Throwable e) {
        next();
    }

    private void next() {
        final StartActivity startActivity = activity.get();
        if (startActivity == null) {
            return;
        }
        startActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (done || startActivity.isFinishing() || startActivity.isDestroyed()) {
                    return;
                }
                done = true;
                StartActivity.launchNextScreen(startActivity);
            }
        });
    }
}
