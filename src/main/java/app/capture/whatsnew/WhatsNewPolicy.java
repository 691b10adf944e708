/*
 * Decides whether the what's-new popup is due for the signed-in user. The user's stored popup
 * version is compared with latestVersion, fixed at 1 in the static block that runs on first use of
 * the class.
 */
package app.capture.whatsnew;

import androidx.preference.PreferenceManager;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.db.greendao.UserDbEntity;

import app.login.AccountHelper;

public final class WhatsNewPolicy {
    public static final WhatsNewPolicy instance = null;
    public static final int latestVersion;

    static {
        MelvofenCapture companion = MelvofenCapture.placeholder;
        PreferenceManager.getDefaultSharedPreferences(MelvofenCapture.getInstance().getApplicationContext());
        latestVersion = 1;
    }

    public static final boolean shouldShowWhatsNew() {
        AccountHelper companion = AccountHelper.INSTANCE;
        UserDbEntity user = AccountHelper.INSTANCE.getSession().user;
        // a missing user counts as never having opened the popup
        return (user != null ? user.getWhatsNewPopupOpenedVersionNum() : 0) < latestVersion;
    }
}
