/*
 * Coroutine body that runs AccountHelper.migrateTokenToSecureMode. ProfileCallback.applySession
 * launches it on the IO dispatcher after every session it applies, so a plain token is encrypted
 * soon after each login or refresh.
 */
package app.login;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

@DebugMetadata(m="invokeSuspend", c="com.melvofen.android.login.AccountHelper$onUserLoggedIn$1", l={}, f="AccountHelper.kt")
public final class OnUserLoggedInJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AccountHelper helper;

    public OnUserLoggedInJob(AccountHelper helper, Continuation completion) {
        super(2, completion);
        this.helper = helper;
    }

    @Override
    public Object invoke(Object a1, Object a2) {
        return ((OnUserLoggedInJob) (Continuation) this.create(a1, (Continuation) a2)).invokeSuspend(Unit.INSTANCE);
    }
    
    @Override
    public Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        this.helper.migrateTokenToSecureMode();
        return Unit.INSTANCE;
    }
    
    @Override
    public Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation) new OnUserLoggedInJob(this.helper, completion);
    }
}
