/*
 * A coroutine body that uploads one file to every region keyed in the checker's regionBuckets map,
 * launching one child coroutine per region into the scope this task receives. Each child builds an
 * S3 client for its region, creates the bucket if it is missing, and puts the file under the
 * checker's key prefix plus a user id or a random id. It then appends an AmazonCheckResult,
 * holding the success flag, any error and the elapsed time, to the checker's shared results list.
 * create or invoke must run first, because they set the scope field that invokeSuspend reads.
 */
package app.robot.checkers;

import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.melvofen.android.db.greendao.S3MetadataDbEntity;
import com.melvofen.android.utils.Logger;


import kotlin.coroutines.Continuation;

import kotlin.Unit;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.jvm.internal.DebugMetadata;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import app.login.AccountHelper;


import app.s3.S3ClientFactory;

import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(
	c = "com.melvofen.android.robot.check_network.checkers.AmazonChecker$performUpload$2",
	f = "AmazonChecker.kt",
	l = {},
	m = "invokeSuspend"
)
public final class AmazonUploadTask extends SuspendLambda implements Function2<Object, Object, Object>
{
	// The receiver scope, filled by create and invoke before the body runs.
	public Object scope;
	public final AmazonChecker checker;
	public final java.io.File file;

	@Override
	public final Object invokeSuspend(Object object)
	{
		kotlin.ResultKt.throwOnFailure(object);
		CoroutineScope scope = (CoroutineScope)this.scope;
		// One launch per key; an empty map launches nothing, and the body returns at once.
		Iterator keysIterator = checker.regionBuckets.keySet().iterator();

		while (keysIterator.hasNext())
		{
			Regions region = (Regions)keysIterator.next();
			@DebugMetadata(
				c = "com.melvofen.android.robot.check_network.checkers.AmazonChecker$performUpload$2$1",
				f = "AmazonChecker.kt",
				l = {},
				m = "invokeSuspend"
			)
			final class RegionUploadTask extends SuspendLambda implements Function2<Object, Object, Object>
			{
				@Override
				public final Object invokeSuspend(Object object)
				{
					kotlin.ResultKt.throwOnFailure(object);
					AmazonUploadTask task = AmazonUploadTask.this;
					AmazonChecker checker = task.checker;
					java.io.File file = task.file;
					Regions region = (Regions)this.region;
					Objects.requireNonNull(checker);
					String regionName = region.getName();
					// Timing starts before the client is created, so the duration covers setup,
					// the bucket check and the upload, or the time up to the exception on failure.
					long startTime = System.currentTimeMillis();
					AmazonChecker.AmazonCheckResult result;
					Exception ex;
					try
					{
						S3MetadataDbEntity entity = new S3MetadataDbEntity();
						entity.setRegion(regionName);
						AmazonS3 amazonS3 = S3ClientFactory.createS3Client(checker.context, entity);
						AccountHelper helper = AccountHelper.INSTANCE;
						AccountHelper accountHelper = AccountHelper.INSTANCE;
						// A logged-in user's remote id names the object. When the user is logged
						// out or the id is null, a fresh random UUID is used, so one user's runs
						// reuse one key per bucket while logged-out runs each write a new key.
						Object uuid = accountHelper.isLoggedIn() ? accountHelper.getSession().getRemoteId() : null;
						if (uuid == null)
						{
							uuid = UUID.randomUUID();
						}
						String keyPrefix = checker.uploadKeyPrefix;
						String objectKey = keyPrefix + uuid;
						Map bucketsMap = checker.regionBuckets;
						String bucketName = (String)bucketsMap.get(region);
						// A failure in the existence check or the creation ends in the catch, the
						// same as an upload error.
						boolean bucketExists = amazonS3.doesBucketExist(bucketName);
						if (!bucketExists)
						{
							amazonS3.createBucket(bucketName);
						}

						amazonS3.putObject(bucketName, objectKey, file);
						long duration = System.currentTimeMillis() - startTime;
						Logger.log(3, checker.tag, "upload successful");
						Intrinsics.checkNotNullExpressionValue(regionName, "regionName");
						result = new AmazonChecker.AmazonCheckResult(regionName,
								true, null, duration);
					}
					catch (Exception ex2)
					{
						// Any exception from client creation through the upload becomes a failed
						// result carrying that exception, so one region failing does not end the
						// other children.
						ex = ex2;
						Logger.log(6, checker.tag, ((java.lang.Throwable)ex).getMessage());
						long duration = System.currentTimeMillis() - startTime;
						Intrinsics.checkNotNullExpressionValue(regionName, "regionName");
						result = new AmazonChecker.AmazonCheckResult(regionName,
								false, ex, duration);
					}

					// Children can finish at the same time, so additions to the shared results
					// list are serialized on the list's own monitor.
					synchronized (AmazonUploadTask.this.checker.results)
					{
						AmazonUploadTask.this.checker.results.add(result);
					}
					return Unit.INSTANCE;
				}

				@Override
				public final Object invoke(Object object, Object object2)
				{
					Continuation continuation = (Continuation)object2;
					Intrinsics.checkNotNullParameter(continuation, "completion");
					// Builds a fresh instance for the given completion and runs its body straight
					// away, with Unit as the resumed value.
					RegionUploadTask task = new RegionUploadTask(this.region, continuation);
					Unit unit = Unit.INSTANCE;
					task.invokeSuspend(unit);
					return unit;
				}

				RegionUploadTask(Regions region, Continuation continuation)
				{
					super(2, continuation);
					this.region = region;
				}

				@Override
				public final Continuation<Unit> create(Object object, Continuation continuation)
				{
					Intrinsics.checkNotNullParameter(continuation, "completion");
					// Each start gets its own copy, so no instance is reused across runs.
					return (Continuation)new RegionUploadTask(this.region, continuation);
				}

				private final Regions region;
			}

			// EmptyCoroutineContext adds nothing, so each child runs in the scope's own context;
			// launch returns without waiting for the upload to finish.
			kotlinx.coroutines.BuildersKt.launch(scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new RegionUploadTask(region,
					null));
		}

		return Unit.INSTANCE;
	}

	@Override
	public final Object invoke(Object object, Object object2)
	{
		Continuation continuation = (Continuation)object2;
		Intrinsics.checkNotNullParameter(continuation, "completion");
		AmazonUploadTask task = new AmazonUploadTask(this.checker, this.file, continuation);
		// The receiver is copied onto the new instance before its body reads it.
		task.scope = object;
		Unit unit = Unit.INSTANCE;
		task.invokeSuspend(unit);
		return unit;
	}

	public AmazonUploadTask(AmazonChecker checker, java.io.File file, Continuation continuation)
	{
		super(2, continuation);
		this.checker = checker;
		this.file = file;
	}

	@Override
	public final Continuation<Unit> create(Object object, Continuation continuation)
	{
		Intrinsics.checkNotNullParameter(continuation, "completion");
		AmazonUploadTask task = new AmazonUploadTask(this.checker, this.file, continuation);
		task.scope = object;
		return (Continuation)task;
	}
}
