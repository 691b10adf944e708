/*
 * Receives the result of looking up the fetched profile's user in the local database and turns it
 * into the active session. onSuccess copies the fresh profile fields and token onto the existing
 * row and saves it, while onFailure builds a new row from the profile and inserts it. Both then
 * call applySession, which replaces AccountHelper.currentUser, records the remote id, announces an
 * explicit login and starts token encryption before answering the original caller.
 */
package app.login;

import com.melvofen.android.db.greendao.UserDbEntity;

import app.api.ApiServiceLevel;
import app.api.ApiUser;
import app.api.callback.ApiListener;
import app.api.callback.ResultCallback;
import app.api.callback.MelvofenCloudApiHelper;
import app.data.InsertUserTask;
import app.data.ProjectRepository;
import androidx.preference.PreferenceManager;
import reporting.ErrorReporter;
import reporting.UserContext;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import java.util.Date;

public final class ProfileCallback implements ProjectRepository.ResultCallback {
    public final AccountHelper.ProfileRequestCallback request;
    public final ApiUser profile;

    public ProfileCallback(AccountHelper.ProfileRequestCallback request, ApiUser profile) {
        this.request = request;
        this.profile = profile;
    }
    
    /**
     * If a different user was current, clearSession runs first, so the old row loses its token.
     * The new remote id goes to the error reporter and to the "user" key in api_prefs.
     */
    public final void applySession(UserDbEntity userDbEntity) {
        UserProfile userProfile = new UserProfile(userDbEntity);
        AccountHelper accountHelper = this.request.accountHelper;
        boolean fromSession = this.request.fromSession;
        if ((accountHelper.currentUser != null) && !Intrinsics.areEqual(accountHelper.currentUser, userProfile)) {
            accountHelper.clearSession();
        }
        String string = userProfile.getRemoteId();
        ErrorReporter.setUser(new UserContext(string, null, null));
        String string2 = userProfile.getRemoteId();
        accountHelper.getPrefs().edit().putString(accountHelper.userPrefKey, string2).apply();
        accountHelper.currentUser = userProfile;
        // Only a login with an explicit token sets the prefer-login flag, notifies listeners,
        // reloads projects and tracks status; a session refresh skips all of these.
        if (!fromSession) {
            PreferenceManager.getDefaultSharedPreferences(accountHelper.applicationContext).edit().putBoolean(AccountHelper.PREFER_LOGIN_OVER_SIGNUP_KEY, true).apply();
            for (ApiListener listener : accountHelper.listeners) {
                listener.onResult(userProfile);
            }
            ProjectRepository.INSTANCE.reload();
            MelvofenCloudApiHelper.INSTANCE.trackMelvofenStatus();
        }
        // Launched for every applied session, refreshes included, so any plain token left on the
        // row gets encrypted.
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT, new OnUserLoggedInJob(accountHelper, null));
        // The fetchProfile caller is answered last, after currentUser is set.
        ResultCallback<UserProfile> resultCallback = this.request.callback;
        if (resultCallback != null) {
            resultCallback.onSuccess(userProfile);
        }
    }
    
    @Override
    public void onFailure(Object a) {
        String remoteId = this.profile != null ? this.profile.getUserId() : null;
        String firstName = this.profile != null ? this.profile.getFirstName() : null;
        String lastName = this.profile != null ? this.profile.getLastName() : null;
        String email = this.profile != null ? this.profile.getEmail() : null;
        String token = this.request.token;
        String teamName = this.profile != null ? this.profile.getTeamName() : null;
        Date loginDate = new Date();
        Date refreshDate = new Date();
        ApiServiceLevel serviceLevel;
        String category;
        if (this.profile != null && (serviceLevel = this.profile.getServiceLevel()) != null) {
            category = serviceLevel.getCategory();
        } else {
            category = null;
        }
        String actualCategory;
        if (this.profile != null && (serviceLevel = this.profile.getServiceLevel()) != null) {
            actualCategory = serviceLevel.getActualCategory();
        } else {
            actualCategory = null;
        }
        String serviceLevelName;
        if (this.profile != null && (serviceLevel = this.profile.getServiceLevel()) != null) {
            serviceLevelName = serviceLevel.getName();
        } else {
            serviceLevelName = null;
        }
        String customRole = this.profile != null ? this.profile.getCustomRole() : null;
        String presetRole = this.profile != null ? this.profile.getPresetRole() : null;
        // The boolean flags and the trailing value are fixed defaults for a new row, and the local
        // id is left null.
        UserDbEntity userDbEntity = new UserDbEntity(null, remoteId, firstName, lastName, email, token, null, teamName, loginDate, null, refreshDate, false, false,
                false, false, true, false, true, false, category, actualCategory, serviceLevelName, customRole, presetRole, 3);
        // The insert is queued on the repository executor, while applySession runs at once without
        // waiting for it.
        ProjectRepository.executor.execute(new InsertUserTask(userDbEntity));
        this.applySession(userDbEntity);
    }
    
    @Override
    public void onSuccess(Object a) {
        // A null user skips every step, applySession included, so the fetchProfile callback never
        // gets an answer.
        UserDbEntity user = (UserDbEntity) a;
        if (user != null) {
            user.setFirstName(this.profile != null ? this.profile.getFirstName() : null);
        }
        if (user != null) {
            user.setLastName(this.profile != null ? this.profile.getLastName() : null);
        }
        if (user != null) {
            user.setEmail(this.profile != null ? this.profile.getEmail() : null);
        }
        if (user != null) {
            ApiServiceLevel serviceLevel;
            String cat;
            if (this.profile != null && (serviceLevel = this.profile.getServiceLevel()) != null) {
                cat = serviceLevel.getCategory();
            } else {
                cat = null;
            }
            user.setServiceLevelCategory(cat);
        }
        if (user != null) {
            ApiServiceLevel serviceLevel;
            String actualCat;
            if (this.profile != null && (serviceLevel = this.profile.getServiceLevel()) != null) {
                actualCat = serviceLevel.getActualCategory();
            } else {
                actualCat = null;
            }
            user.setServiceLevelActualCategory(actualCat);
        }
        if (user != null) {
            ApiServiceLevel serviceLevel;
            String serviceLevelName;
            if (this.profile != null && (serviceLevel = this.profile.getServiceLevel()) != null) {
                serviceLevelName = serviceLevel.getName();
            } else {
                serviceLevelName = null;
            }
            user.setServiceLevelName(serviceLevelName);
        }
        if (user != null) {
            // Sets the plain token from the request; the encryption job launched in applySession
            // later moves it to the encrypted field again.
            user.setToken(this.request.token);
        }
        if (user != null) {
            user.setRecentProfileRefreshedTimestamp(new Date());
        }
        if (user != null) {
            user.setTeamName(this.profile != null ? this.profile.getTeamName() : null);
        }
        boolean fromSession = this.request.fromSession;
        // The login timestamp moves only for an explicit login; a session refresh updates just the
        // refresh time.
        if (!fromSession && (user != null)) {
            user.setRecentLoginTimestamp(new Date());
        }
        if (user != null) {
            user.setRoleCustom(this.profile != null ? this.profile.getCustomRole() : null);
        }
        if (user != null) {
            user.setRolePreset(this.profile != null ? this.profile.getPresetRole() : null);
        }
        if (user != null) {
            // The row is saved before applySession, so the new session refers to the updated data.
            ProjectRepository.INSTANCE.updateUser(user);
        }
        if (user != null) {
            this.applySession(user);
        }
    }
}
