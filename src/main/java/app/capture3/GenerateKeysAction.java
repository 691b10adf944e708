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

public final class GenerateKeysAction extends Lambda implements Function0 {
    public final MCSessionManager owner;

    public GenerateKeysAction(MCSessionManager mCSessionManager) {
        super(0);
        this.owner = mCSessionManager;
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        try {
            MultiCamChannelConfig config;
            // An empty stored pin leads to creating a session and persisting its pin; otherwise
            // the stored pin is reused with i defaulted to 1 and flag 0.
            if (Intrinsics.areEqual(MCSessionManager.getStoredPinCode(this.owner), "")) {
                MCSessionManager mCSessionManager = this.owner;
                Objects.requireNonNull(mCSessionManager);
                config = MelvofenCloudApiHelper.INSTANCE.createSession(mCSessionManager.context, AccountHelper.INSTANCE.getSession().getToken(), 1);
                this.owner.storedPinCode.setValue(MCSessionManager.properties[0], config.getPinCode());
            } else {
                config = ApiClient.fetchSession$default(this.owner, MCSessionManager.getStoredPinCode(this.owner), 0, 0, 2, null);
            }
            // Set before startSession, so actualPinCode already holds the session's pin.
            this.owner.actualPinCode.setValue(MCSessionManager.properties[1], config.getPinCode());
            MCSessionManager.startSession(this.owner, config);
        } catch (IOException e) {
            // Only IOException is reported, as NO_CONNECTION_KEY with code 1002; other exceptions
            // propagate.
            MCSessionManager.sendResult(this.owner, "com.melvofen.android.capture.mc.NO_CONNECTION_KEY", null, 1002);
        }
        return Unit.INSTANCE;
    }
}
