/*
 * Background action that calls the server's endMulticam endpoint with the owner's actual public
 * PIN, the secondary code given at construction and the value 1, authorized by the current account
 * token.
 */
package app.capture3;

import android.content.Context;

import java.io.IOException;

import app.api.callback.MelvofenCloudApiHelper;
import app.api.ApiStatus;
import retrofit2.Response;
import app.login.AccountHelper;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class JoinSessionAction extends Lambda<Unit> implements Function0<Unit> {
    public final MCSessionManager owner;
    public final String secondaryCode;

    public JoinSessionAction(MCSessionManager mCSessionManager, String str) {
        super(0);
        this.owner = mCSessionManager;
        this.secondaryCode = str;
    }

    @Override // kotlin.jvm.functions.Function0
    public Unit invoke() {
        MCSessionManager mCSessionManager = this.owner;
        String pinCode = mCSessionManager.getActualPublicPinCode();
        String secondaryCode = this.secondaryCode;
        // This check runs before the try block, so a null actual PIN throws out of invoke instead
        // of being swallowed.
        Intrinsics.checkNotNullParameter(pinCode, "pinCode");
        MelvofenCloudApiHelper helper = MelvofenCloudApiHelper.INSTANCE;
        Context context = mCSessionManager.context;
        String token = AccountHelper.INSTANCE.getSession().getToken();
        try {
            Response<ApiStatus> execute = helper.createApi(context, token).endMulticam(pinCode, secondaryCode, 1).execute();
            Intrinsics.checkNotNullExpressionValue(execute, "response");
            if (!execute.isSuccessful() || execute.body() == null) {
                throw new IOException();
            }
        } catch (IOException unused) {
        }
        return Unit.INSTANCE;
    }
}
