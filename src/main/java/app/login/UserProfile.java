/*
 * Reads a stored user entity and tolerates a null entity by returning defaults. The token comes
 * from the plain field when present, otherwise from the encrypted field decrypted through the key
 * store. Plan type, names and email fall back to fixed defaults. The feature flags stay false
 * unless the user has a remote ID, and equality and hashing depend only on that remote ID.
 */
package app.login;

import android.text.TextUtils;

import com.melvofen.android.db.greendao.UserDbEntity;
import com.melvofen.android.login.PlanType;
import com.melvofen.android.utils.KeyStoreCipher;

import java.util.Objects;

public final class UserProfile {
    public final UserDbEntity user;

    public UserProfile(UserDbEntity user) {
        this.user = user;
    }

    /**
     * Prefers the plain token. If that is null, it decrypts the encrypted copy, and it returns
     * null when both are missing or decryption throws.
     */
    public final String getToken() {
        if (this.user != null) {
            String token = this.user.getToken();
            if (token != null) {
                return token;
            }
        }
        KeyStoreCipher cipher = KeyStoreCipher.INSTANCE;
        String encryptedToken = null;
        if (this.user != null) {
            encryptedToken = this.user.getEncryptedToken();
        }
        if (encryptedToken != null) {
            // The encrypted token is stored one byte per char
            byte[] token = new byte[encryptedToken.length()];
            // Only the low 8 bits of each char are kept, reversing the one-char-per-byte storage.
            for (int i = 0, length = encryptedToken.length(); i < length; ++i)
                token[i] = (byte) encryptedToken.charAt(i);
            try {
                return cipher.decrypt("MelvofenUserTokenAlias", token);
            } catch (Exception e) {
                // An undecryptable token counts as missing
            }
        }
        return null;
    }

    public final String getRemoteId() {
        return this.user != null ? this.user.getRemoteId() : null;
    }

    /**
     * Returns the PlanType whose planId equals the stored category, and UNKNOWN for a null user or
     * no match. A null category matches a PlanType whose planId is also null, since Objects.equals
     * treats two nulls as equal.
     */
    public final PlanType getPlanType() {
        PlanType planType = PlanType.UNKNOWN;
        if (this.user != null) {
            String serviceLevel = this.user.getServiceLevelActualCategory();
            PlanType match = null;

            for (PlanType v : PlanType.values()) {
                if (Objects.equals(v.planId, serviceLevel)) {
                    match = v;
                    break;
                }
            }
            planType = match != null ? match : planType;
        }
        return planType;
    }

    /**
     * Defaults to "AnonymUser", while the last name and email default to empty strings.
     */
    public final String getFirstName() {
        String ret = "AnonymUser";
        if (this.user != null && this.user.getFirstName() != null) {
            ret = this.user.getFirstName();
        }

        return ret;
    }

    public final String getLastName() {
        String ret = "";
        if (this.user != null && this.user.getLastName() != null) {
            ret = this.user.getLastName();
        }

        return ret;
    }

    public final String getEmail() {
        String ret = "";
        if (this.user != null && this.user.getEmail() != null) {
            ret = this.user.getEmail();
        }

        return ret;
    }

    /**
     * True only for PRO and PRO_PLUS; UNKNOWN and every other plan give false.
     */
    public final boolean isProPlan() {
        PlanType planType = getPlanType();
        return planType == PlanType.PRO || planType == PlanType.PRO_PLUS;
    }

    public final boolean isAutoDeleteEnabled() {
        // Each feature flag also requires a remote ID, so a user without one reports the feature
        // off whatever the stored flag says.
        return getRemoteId() != null && this.user != null && this.user.getAutoDeleteEnabled();
    }

    public final boolean isAutoUploadEnabled() {
        return getRemoteId() != null && this.user != null && this.user.getAutoUploadEnabled();
    }

    public final boolean isPritetoBookmarkingEnabled() {
        return getRemoteId() != null && this.user != null && this.user.getPritetoBookmarkingEnabled();
    }

    public final boolean isDimCaptureEnabled() {
        return getRemoteId() != null && this.user != null && this.user.getDimCaptureEnabled();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other != null && UserProfile.class == other.getClass()) {
            UserProfile profile = (UserProfile) other;
            return TextUtils.equals(this.getRemoteId(), profile.getRemoteId());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals: a null remote ID hashes to 0.
        String remoteId = this.getRemoteId();
        return remoteId != null ? remoteId.hashCode() : 0;
    }
}
