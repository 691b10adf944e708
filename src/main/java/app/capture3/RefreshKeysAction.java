/*
 * Background action that restarts the owner's session using its actual public PIN with the flag
 * argument set to 1. It then stores the returned PIN as both the persistent and the actual PIN and
 * starts the session.
 */
package app.capture3;

import java.io.IOException;

import app.api.MultiCamChannelConfig;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RefreshKeysAction extends Lambda<Unit> implements Function0<Unit> {
    public final MCSessionManager owner;

    public RefreshKeysAction(MCSessionManager mCSessionManager) {
        super(0);
        this.owner = mCSessionManager;
    }

    @Override // kotlin.jvm.functions.Function0
    public Unit invoke() {
        try {
            MCSessionManager mCSessionManager = this.owner;
            MultiCamChannelConfig config = ApiClient.fetchSession$default(mCSessionManager, mCSessionManager.getActualPublicPinCode(), 0, 1, 2, null);
            this.owner.setPersistentPublicPinCode(config.getPinCode());
            this.owner.setActualPublicPinCode(config.getPinCode());
            this.owner.startSession(config);
        } catch (IOException e) {
            // A network failure is reported as result code 1002 with no payload; when fetchSession
            // fails, both stored PINs stay unchanged.
            this.owner.sendResult("com.melvofen.android.capture.mc.NO_CONNECTION_KEY", null, 1002);
        }
        return Unit.INSTANCE;
    }
}
