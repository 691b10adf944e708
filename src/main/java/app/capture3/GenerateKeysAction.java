/*
 * Background action that gets session keys for the owning manager and starts its session. A stored
 * persistent PIN is reused to restart that session; without one, fresh details are fetched and
 * their PIN becomes the persistent one. Either way the returned PIN becomes the actual PIN before
 * startSession runs.
 */
package app.capture3;

import java.io.IOException;
import java.util.Objects;

import app.api.MultiCamChannelConfig;
import app.api.callback.MelvofenCloudApiHelper;
import app.login.AccountHelper;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class GenerateKeysAction extends Lambda<Unit> implements Function0<Unit> {
    public final MCSessionManager owner;

    public GenerateKeysAction(MCSessionManager mCSessionManager) {
        super(0);
        this.owner = mCSessionManager;
    }

    @Override // kotlin.jvm.functions.Function0
    public Unit invoke() {
        try {
            MultiCamChannelConfig config;
            // An empty persistent PIN means none has been stored yet, so a new channel is
            // requested instead of a restart.
            if (Intrinsics.areEqual(this.owner.getPersistentPublicPinCode(), "")) {
                MCSessionManager mCSessionManager = this.owner;
                Objects.requireNonNull(mCSessionManager);
                config = MelvofenCloudApiHelper.INSTANCE.fetchDetails(mCSessionManager.context, AccountHelper.INSTANCE.getSession().getToken(), 1);
                this.owner.setPersistentPublicPinCode(config.getPinCode());
            } else {
                config = ApiClient.fetchSession$default(this.owner, this.owner.getPersistentPublicPinCode(), 0, 0, 2, null);
            }
            this.owner.setActualPublicPinCode(config.getPinCode());
            this.owner.startSession(config);
        } catch (IOException e) {
            this.owner.sendResult("com.melvofen.android.capture.mc.NO_CONNECTION_KEY", null, 1002);
        }
        return Unit.INSTANCE;
    }
}
