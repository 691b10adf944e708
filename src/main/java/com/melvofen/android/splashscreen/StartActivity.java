/*
 * Shows the splash layout, runs a SplashLoader through LoaderManager, and when it finishes loads
 * all projects and fetches the account profile with a ProfileFetchCallback bound to this activity.
 * launchNextScreen then picks the next screen: a forwarded launch intent if the starting intent
 * carried one, otherwise a landing screen chosen from login state and the saved capture mode. It
 * finishes this activity on either path.
 */
package com.melvofen.android.splashscreen;

import android.content.Intent;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.melvofen.android.R;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.capture.ui.CaptureActivity;
import com.melvofen.android.login.IntroductionActivity;
import com.melvofen.android.ui.activity.MainActivity;
import com.melvofen.android.utils.Logger;

import app.login.AccountHelper;
import app.activity.BaseActivity;
import app.data.ProjectRepository;
import kotlin.NoWhenBranchMatchedException;
import app.state.CaptureSettings;
import app.state.CaptureType;
import splash.ProfileFetchCallback;
import splash.SplashLoader;

public final class StartActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Void> {

  public static final int INITIAL_TAB = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_start);

    // Loader id 1 is kept across configuration changes, so a recreated activity reattaches to the
    // running splash load instead of starting another one.
    LoaderManager.getInstance(this).initLoader(1, savedInstanceState, this);
  }

  @Override
  public Loader<Void> onCreateLoader(int id, Bundle args) {
    Logger.log(3, "StartActivity", "onCreateLoader");
    return new SplashLoader(this);
  }

  @Override
  public void onLoadFinished(Loader<Void> loader, Void data) {
    // Projects are loaded before the profile fetch begins, so the callback runs with the
    // repository already filled.
    ProjectRepository.INSTANCE.fullLoad();

    AccountHelper.INSTANCE.fetchProfile(null, new ProfileFetchCallback(this));
  }

  @Override
  public void onLoaderReset(Loader<Void> loader) {
    Logger.log(3, "StartActivity", "onLoaderReset");
  }

  public static void launchNextScreen(StartActivity activity) {
    MelvofenCapture.getInstance().enabled = true;
    // An intent nested under "extra_launch_intent" takes priority over the computed landing
    // screen. Its flags are replaced, not added to, so CLEAR_TOP with SINGLE_TOP reuses an
    // existing instance of the target.
    Intent launchIntent = activity.getIntent().getParcelableExtra("extra_launch_intent");
    Intent startIntent;
    if (launchIntent != null) {
      startIntent = launchIntent;
      startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      activity.startActivity(startIntent);
    } else {
      boolean isLoggedIn = AccountHelper.INSTANCE.isLoggedIn();

      CaptureType landingType = CaptureType.HOME;
      // A logged-in user with a saved capture mode lands on that mode; a logged-out user, or one
      // with no mode set, lands on HOME.
      if (isLoggedIn && CaptureSettings.mode != null) {
        landingType = CaptureSettings.mode;
      }
      // Ordinal 0 opens MainActivity and 1 opens CaptureActivity; any other ordinal throws.
      switch (landingType.ordinal()) {
        case 0:
          startIntent = new Intent(activity, MainActivity.class);
          break;
        case 1:
          startIntent = new Intent(activity, CaptureActivity.class);
          break;
        default:
            throw new NoWhenBranchMatchedException();
      }
      // Logged-out users get no transition animation, since the introduction is started right
      // after on top of this screen.
      if (!isLoggedIn) {
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      }
      if (landingType == CaptureType.HOME) {
        startIntent.putExtra("EXTRA_START_ITEM", 2);
      }

      activity.startActivity(startIntent);
      if (!isLoggedIn) {
        // Show the introduction on top of the landing screen for users who are not logged in
        activity.startActivity(new Intent(activity, IntroductionActivity.class));
      }
    }

    // Finishing here removes the splash from the back stack on both paths.
    activity.finish();
  }
}
