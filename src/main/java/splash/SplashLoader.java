package splash;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;
import androidx.preference.PreferenceManager;

import com.melvofen.android.R;
import com.melvofen.android.db.greendao.UserDbEntity;
import com.melvofen.android.utils.Logger;

import app.data.ProjectRepository;
import app.login.AccountHelper;
import app.login.UserProfile;
import app.state.CaptureSettings;
import app.state.CaptureType;
import melremex.MelreMexManager;

/**
 * The splash screen's background step: restores the signed-in user saved by the last login
 * (ProfileCallback stores its remote id in AccountHelper's preferences) from the local database,
 * so the profile refresh that follows can use the stored token. A session left for 24 hours with
 * auto sign-out on is cleared instead. It also restores the stored landing screen into
 * CaptureSettings. Delivers null once done.
 */
public final class SplashLoader extends AsyncTaskLoader<Void> {
    private static final String TAG = "SplashLoader";
    private boolean loaded;

    public SplashLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (loaded) {
            deliverResult(null);
        } else {
            forceLoad();
        }
    }

    @Override
    public Void loadInBackground() {
        // The landing screen last chosen (HomeScreenFragment and RecordButtonViewManager store its
        // CaptureType ordinal in CaptureSettings.preferences) is what StartActivity opens.
        CaptureSettings.preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        CaptureSettings.mode = CaptureType.values()[CaptureSettings.preferences.getInt(getContext().getString(R.string.landing_screen_pref_key), 0)];
        AccountHelper accountHelper = AccountHelper.INSTANCE;
        if (accountHelper.currentUser == null) {
            String remoteId = accountHelper.getPrefs().getString(accountHelper.userPrefKey, null);
            UserDbEntity user = remoteId != null ? ProjectRepository.INSTANCE.findUser(remoteId) : null;
            if (user != null) {
                UserProfile profile = new UserProfile(user);
                if (profile.getToken() != null) {
                    accountHelper.currentUser = profile;
                    if (MelreMexManager.sessionExpired(System.currentTimeMillis())) {
                        Logger.log(3, TAG, "auto sign-out: session left for 24 hours");
                        accountHelper.clearSession();
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void deliverResult(Void data) {
        loaded = true;
        super.deliverResult(data);
    }
}
