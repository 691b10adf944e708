/*
 * Coroutine body that stores an encrypted token on a user row. It clears the plain token, sets the
 * encrypted string and saves the row through ProjectRepository, and migrateTokenToSecureMode
 * launches it on the main dispatcher.
 */
package app.login;

import com.melvofen.android.db.greendao.UserDbEntity;

import app.data.ProjectRepository;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

@DebugMetadata(m="invokeSuspend", c="com.melvofen.android.login.AccountHelper$migrateTokenToSecureMode$1", l={}, f="AccountHelper.kt")
public final class MigrateTokenJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final UserDbEntity entity;
    public final String token;

    public MigrateTokenJob(UserDbEntity entity, String token, Continuation completion) {
        super(2, completion);
        this.entity = entity;
        this.token = token;
    }

    @Override
    public Object invoke(Object a1, Object a2) {
        return ((MigrateTokenJob) (Continuation) this.create(a1, (Continuation) a2)).invokeSuspend(Unit.INSTANCE);
    }
    
    @Override
    public Object invokeSuspend(Object result) {
        // Rethrows if the coroutine resumed with a failure.
        ResultKt.throwOnFailure(result);
        // Both token fields change before the single updateUser call, so the saved row holds the
        // encrypted token and no plain one.
        this.entity.setToken(null);
        this.entity.setEncryptedToken(this.token);
        ProjectRepository.INSTANCE.updateUser(this.entity);
        return Unit.INSTANCE;
    }
    
    @Override
    public Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation) new MigrateTokenJob(this.entity, this.token, completion);
    }
}
