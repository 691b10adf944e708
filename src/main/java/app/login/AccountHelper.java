/*
 * Holds the app-wide login session as a single shared instance. The current UserProfile lives in a
 * volatile field, its remote id is kept in the private "api_prefs" file, and the user row is
 * written through ProjectRepository. fetchProfile picks a token and requests the profile from the
 * cloud API. ProfileRequestCallback then hands the result to a FindUserTask, whose ProfileCallback
 * installs the session, while a deactivated-session error calls logout instead. logout signs out
 * of Google and the server, clears the session and stops uploads, and migrateTokenToSecureMode
 * replaces the stored plain token with a KeyStore-encrypted one.
 */
package app.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.melvofen.android.R;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.db.greendao.UserDbEntity;
import com.melvofen.android.upload.UploadManager;
import com.melvofen.android.utils.KeyStoreCipher;

import app.api.ApiException;
import app.api.ApiUser;
import app.api.callback.ApiListener;
import app.api.callback.CloudApiCallback;
import app.api.callback.ResultCallback;
import app.api.callback.MelvofenCloudApiHelper;
import app.data.FindUserTask;
import app.data.ProjectRepository;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AccountHelper {
    /**
     * The constructor reads the application instance, so that instance must exist before this
     * class is first touched.
     */
    public static final AccountHelper INSTANCE = new AccountHelper();
    /**
     * Key of a boolean in the default shared preferences, which ProfileCallback sets to true after
     * a login made with an explicit token.
     */
    public static final String PREFER_LOGIN_OVER_SIGNUP_KEY;

    public final String prefsName;
    public final String userPrefKey;

    /**
     * Returned by getSession when nobody is logged in, so getSession never returns null.
     */
    public final UserProfile emptySession;

    /**
     * Volatile because profile callbacks write it while other threads read it; null means there is
     * no active session.
     */
    public volatile UserProfile currentUser;

    public final MelvofenCapture applicationContext;

    /**
     * Copy-on-write, so notification loops iterate over a snapshot and listeners may be added or
     * removed during a notification.
     */
    public final CopyOnWriteArrayList<ApiListener> listeners;

    public final String tag;

    public AccountHelper() {
        this.tag = AccountHelper.class.getSimpleName();
        this.applicationContext = MelvofenCapture.getInstance();
        this.prefsName = "api_prefs";
        this.userPrefKey = "user";
        this.emptySession = new UserProfile(null);
        this.listeners = new CopyOnWriteArrayList<ApiListener>();
    }
    
    /**
     * Ends the local session: clears the token on the stored user row, stamps the logout time,
     * saves the row, drops currentUser and removes the saved remote id. If currentUser is set but
     * has no user entity, it returns before touching currentUser or the prefs.
     */
    public final void clearSession() {
        if (this.currentUser != null) {
            UserProfile userProfile = this.currentUser;
            Intrinsics.checkNotNull(userProfile);
            UserDbEntity userDbEntity = userProfile.user;
            if (userDbEntity == null) {
                return;
            }
            userDbEntity.setToken(null);
            userDbEntity.setRecentLogoutTimestamp(new Date());
            ProjectRepository.INSTANCE.updateUser(userDbEntity);
            this.currentUser = null;
        }
        this.getPrefs().edit().remove(this.userPrefKey).apply();
    }
    
    public final void logout(Context context) {
        if (!this.isLoggedIn()) {
            return;
        }
        // Builds a Google Sign-In client configured with the server OAuth client id and signs the
        // Google account out of the app.
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(MelvofenCapture.getInstance(), new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestProfile().requestIdToken(MelvofenCapture.getInstance().getString(R.string.SERVER_OAUTH_CLIENT_ID)).build());
        googleSignInClient.signOut();
        // The token must be read before clearSession, which nulls it on the row and drops
        // currentUser, because the server sign-out request needs it.
        UserProfile userProfile = this.currentUser;
        MelvofenCloudApiHelper.INSTANCE.createApi(context, userProfile != null ? userProfile.getToken() : null).signOut().enqueue(new SignOutCallback());
        this.clearSession();
        // Listeners receive onStarted as the logout signal.
        for (ApiListener listener : this.listeners) {
            listener.onStarted();
        }
        // Stops the running upload and drops queued ones, then resets the repository's current
        // user and reloads its data.
        UploadManager.INSTANCE.pauseCurrentUpload();
        UploadManager.INSTANCE.uploadingQueue.clear();
        ProjectRepository.dataKeeper.setCurrentUser(null);
        ProjectRepository.INSTANCE.reload();
    }
    
    public final SharedPreferences getPrefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedPreferences = this.applicationContext.getSharedPreferences(this.prefsName, 0);
        return sharedPreferences;
    }
    
    public final UserProfile getSession() {
        UserProfile userProfile = this.currentUser;
        return userProfile == null ? this.emptySession : userProfile;
    }
    
    /**
     * The token is providedToken if that is non-null, otherwise the current user's token. For
     * example, fetchProfile(null, cb) while logged in uses the session token with fromSession
     * true, so the row is refreshed without announcing a new login. A call with an explicit token
     * counts as a fresh login. With no token at all, cb gets an IllegalStateException and no
     * request is made.
     */
    public final void fetchProfile(String providedToken, ResultCallback<UserProfile> callback) {
        String token;
        if (providedToken != null) {
            token = providedToken;
        } else {
            UserProfile userProfile = this.currentUser;
            if (userProfile != null) {
                token = userProfile.getToken();
            } else {
                token = null;
            }
        }
        if (token == null) {
            if (callback != null) {
                callback.onError(new IllegalStateException("You should either provide valid token or user should be currently logged in."));
            }
            return;
        }
        boolean fromSession = providedToken == null;
        MelvofenCloudApiHelper.INSTANCE.createApi(this.applicationContext, token).getUserProfile().enqueue(new ProfileRequestCallback(this, token, fromSession, callback));
    }
    
    public final boolean isLoggedIn() {
        // Relies on getSession never returning null; without a session, the remote id is read from
        // emptySession.
        return this.getSession().getRemoteId() != null;
    }
    
    /**
     * Does nothing without a current user, a user entity or a plain token. An exception or a null
     * result from encryption under the fixed KeyStore alias leaves the row untouched. Otherwise
     * MigrateTokenJob, launched on the main dispatcher, swaps the plain token for the encrypted
     * string and saves the row.
     */
    @SuppressLint(value={"ApplySharedPref"})
    public final void migrateTokenToSecureMode() {
        UserProfile userProfile = this.currentUser;
        if (userProfile == null) {
            return;
        }
        UserDbEntity userDbEntity = userProfile.user;
        if (userDbEntity == null) {
            return;
        }
        String token = userDbEntity.getToken();
        if (token == null) {
            return;
        }
        // currentUser is read a second time, and the job receives the entity from this second
        // read.
        UserProfile currentProfile = this.currentUser;
        if (currentProfile == null) {
            return;
        }
        UserDbEntity user = currentProfile.user;
        if (user == null) {
            return;
        }
        KeyStoreCipher cipher = KeyStoreCipher.INSTANCE;
        String newToken;
        try {
            byte[] encrypted = cipher.encrypt("MelvofenUserTokenAlias", token);
            if (encrypted != null) {
                // Each encrypted byte is stored as one char of the string.
                char[] chars = new char[encrypted.length];
                int length = encrypted.length;
                for (int i = 0; i < length; i++) {
                    chars[i] = (char) encrypted[i];
                }
                newToken = new String(chars);
            } else {
                newToken = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            newToken = null;
        }
        if (newToken != null) {
            BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT, new MigrateTokenJob(user, newToken, null));
        }
    }
    
    /**
     * Each of these setters changes one flag on the logged-in user's row and saves it through
     * ProjectRepository; without a session or a user entity, it does nothing.
     */
    public final void setAutoDelete(boolean flag) {
        UserDbEntity userDbEntity;
        if (this.isLoggedIn() && (userDbEntity = this.getSession().user) != null) {
            UserDbEntity user = userDbEntity;
            user.setAutoDeleteEnabled(flag);
            ProjectRepository.INSTANCE.updateUser(user);
        }
    }
    
    public final void setAutoUpload(boolean flag) {
        UserDbEntity userDbEntity;
        if (this.isLoggedIn() && (userDbEntity = this.getSession().user) != null) {
            UserDbEntity user = userDbEntity;
            user.setAutoUploadEnabled(flag);
            ProjectRepository.INSTANCE.updateUser(user);
        }
    }
    
    public final void setDimCapture(boolean flag) {
        UserDbEntity userDbEntity;
        if (this.isLoggedIn() && (userDbEntity = this.getSession().user) != null) {
            UserDbEntity user = userDbEntity;
            user.setDimCaptureEnabled(flag);
            ProjectRepository.INSTANCE.updateUser(user);
        }
    }
    
    public final void setPritetoBookmarking(boolean flag) {
        UserDbEntity userDbEntity;
        if (this.isLoggedIn() && (userDbEntity = this.getSession().user) != null) {
            UserDbEntity user = userDbEntity;
            user.setPritetoBookmarkingEnabled(flag);
            ProjectRepository.INSTANCE.updateUser(user);
        }
    }
    
    static {
        PREFER_LOGIN_OVER_SIGNUP_KEY = "prefer_login_over_signup";
    }

    /**
     * Links the profile request to the local database by keeping the token and whether it came
     * from the session, so ProfileCallback can build or update the user row.
     */
    public static final class ProfileRequestCallback extends CloudApiCallback {
        public final AccountHelper accountHelper;
        public final String token;
        public final boolean fromSession;
        public final ResultCallback<UserProfile> callback;

        public ProfileRequestCallback(AccountHelper accountHelper, String token, boolean fromSession, ResultCallback<UserProfile> callback) {
            this.accountHelper = accountHelper;
            this.token = token;
            this.fromSession = fromSession;
            this.callback = callback;
        }

        @Override
        public void onError(Throwable error) {
            // isCode104 is treated as a deactivated server session: the user is logged out
            // locally, and the caller still receives the error.
            if (error instanceof ApiException && ((ApiException) error).isCode104()) {
                Log.e(accountHelper.tag, "user session was deactivated, logging out...");
                accountHelper.logout(accountHelper.applicationContext);
            }
            if (callback != null) {
                callback.onError(error);
            }
        }

        @Override
        public void onSuccess(Object result) {
            // The lookup by remote id runs on the repository executor. ProfileCallback.onSuccess
            // updates the row it is given, and its onFailure creates and inserts a new one.
            ApiUser profile = (ApiUser) result;
            String remoteId = profile != null ? profile.getUserId() : null;
            ProfileCallback profileCallback = new ProfileCallback(this, profile);
            ProjectRepository.executor.execute(new FindUserTask(remoteId, profileCallback));
        }
    }
}
