/*
 * Uploads a project's video file to S3 as a multipart upload of 10485760-byte parts. It keeps the
 * shared S3MetadataDbEntity's part list and uploaded-byte count current, so progress can be
 * reported and an interrupted upload resumed. start either initiates a new upload or resumes one
 * that already has an upload id, in both cases by posting an InitiateUploadTask to workHandler.
 * PartUploadTask runnables then loop: each claims the lowest part number missing from the
 * metadata's part list, uploads it and records the result under the metadata's monitor, while
 * PartProgressListener turns SDK progress events into byte counts and percentages for the
 * UploadListener. The int state field gates calls through checkState, and the cancel, failure and
 * completion paths forward to the listener and then call destroy, which frees UploadManager's
 * current slot and quits the work thread's looper.
 */
package com.melvofen.android.upload;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.UploadPartRequest;
import com.amazonaws.services.s3.model.UploadPartResult;
import com.melvofen.android.R;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.db.greendao.S3MetadataDbEntity;
import com.melvofen.android.db.greendao.S3PartDbEntity;
import com.melvofen.android.utils.Logger;
import com.melvofen.android.utils.MediaUtils;
import com.melvofen.android.utils.NetworkUtils;

import app.login.AccountHelper;
import app.login.UserProfile;
import cleanup.S3PartsCleanupTask;
import app.api.callback.DelegatingCloudCallback;
import cloudapi.NoOpCallback;
import app.api.callback.MelvofenCloudApiHelper;
import androidx.preference.PreferenceManager;
import app.data.CancelUploadCleanupTask;
import app.data.CompleteUploadCleanupTask;
import app.data.ProjectRepository;
import app.s3.InitiateUploadTask;
import app.s3.ProgressNotifier;
import app.s3.S3ClientFactory;
import app.s3.UploadCallback;
import app.s3.UploadCallbackTask;
import s3.UploadController;
import app.s3.UploadListener;
import app.mapping.ConnectionResultMapper;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Uploads the video of a project to S3 in parts of 10 MB and tracks the progress in the database.
 */

public final class CloudUploader implements UploadListener, UploadController {

    /**
     * Thrown by checkClockSkew when the local clock and the remote Date header differ by more than
     * 15 whole minutes.
     */
    public static class TimeSkewException extends Exception {

        public TimeSkewException(String message) {
            super(message);
        }
    }

    /**
     * Thrown by assertBucketExists when S3 reports that the metadata's bucket does not exist.
     */
    public static class BucketMissingException extends Exception {

        public BucketMissingException(String message) {
            super(message);
        }
    }

    /**
     * Unchecked, so checkCellular can throw it from inside PartUploadTask.run, where it is caught
     * separately and reported with a localized message.
     */
    public static class CellularNotAllowedException extends IllegalStateException {

    }

    /**
     * Failures on upload side may need a certain followup.
     */
    public enum FailureType {
        /**
         * User should explicitly allow us to resume
         */
        REQUEST_USER_RETRY,

        /**
         * We should not nag UI about this failure.
         */
        FAIL_SILENTLY,

        REQUEST_USER_CHANGE_TIME,

        /**
         * User should be notified about this error
         */
        ALERT_USER_IS_LOCKED,

        /**
         * User should be notified about Upload Over Cellular being disabled in Settings
         */
        UPLOAD_OVER_CELLULAR,

        /**
         * User should be logged out
         */
        LOGOUT
    }

    /**
     * Pairs a FailureType with whether onFailure must also clear the project's upload state and
     * abort the cloud-side upload.
     */
    public static class FailureInfo {
        public final FailureType failureType;
        public final boolean cleanupRequired;

        public FailureInfo(FailureType failureType, boolean cleanupRequired) {
            this.failureType = failureType;
            this.cleanupRequired = cleanupRequired;
        }
    }

    /**
     * Lifecycle values for the state field; checkState compares against them, and
     * PartProgressListener only counts bytes while state is STATE_UPLOADING_RESUME.
     */
    public static final int STATE_NEW = 1;
    public static final int STATE_INITIATE_UPLOAD = 2;
    private static final int STATE_INTENT = 3;
    private static final int STATE_UPLOADING_START = 4;
    private static final int STATE_UPLOADING_RESUME = 5;
    private static final int STATE_COMPLETED = 7;
    private static final int STATE_CANCELLED = 8;
    private static final int STATE_PAUSED = 9;
    private static final int STATE_FAILED = 10;

    private static final String TAG = "CloudUploader";

    /**
     * Chosen once per process: 2 when the device reports fewer than 4 processors, otherwise 4; for
     * example 8 cores gives 4.
     */
    public static final int poolSize;

    static {
        if (Runtime.getRuntime().availableProcessors() < 4) {
            poolSize = 2;
        } else {
            poolSize = 4;
        }

    }
    /**
     * Holds the getName() value of every Regions constant, in enum order, filled once by the
     * static block below.
     */
    public static final List<String> regionNames = new ArrayList<>();

    static {
        Regions[] arr = Regions.values();
        for (Regions r : arr) {
            String s = r.getName();
            regionNames.add(s);
        }
    }

    /**
     * Header-name spellings tried in this order by checkClockSkew until one yields a parseable
     * date.
     */
    public static final String[] dateHeaderNames = new String[] {"Date", "DATE", "date"};

    public final UserProfile accountOwner;
    /**
     * Must be assigned before start, resumeUpload or destroy run, because they post to it or quit
     * its looper without a null check.
     */
    public volatile Handler workHandler;
    public final Context context;
    /**
     * Guarded by this object's monitor in cancelUpload, where shutdownNow interrupts part workers
     * blocked in metadata.wait().
     */
    public ExecutorService executor;
    /**
     * Plain int written by setState from several threads; PartProgressListener reads it to decide
     * whether to count bytes.
     */
    public int state = STATE_NEW;
    /**
     * Last overall percent forwarded; onProgress compares against it so each distinct percent is
     * posted only once.
     */
    public volatile int uploadProgress = 0;
    public ProjectDbEntity project;
    public final UploadListener listener;
    /**
     * Set to the main-thread handler in the constructor, so ProgressNotifier and
     * UploadCallbackTask run on that thread.
     */
    public volatile Handler progressHandler;
    /**
     * Volatile because part workers poll it through isCancelled after each upload and in
     * handlePartFailure.
     */
    public volatile boolean cancelled;
    /**
     * Null means the cancel was only a stop; a non-null value triggers a full cleanup in
     * cancelUpload.
     */
    public String cancelReason;

    public CloudUploader(Context context, ProjectDbEntity project, UploadListener listener, UserProfile accountOwner) {
        this.project = project;
        this.listener = listener;
        // Keeps the application context, so the uploader does not hold on to whatever context the
        // caller passed.
        this.context = context.getApplicationContext();
        progressHandler = MelvofenCapture.mainHandler;
        this.accountOwner = accountOwner;
    }

    /**
     * Use this method to cancel upload.
     *
     * @param reason non-null reason is meant to cancel upload and clean up all upload data.
     *               null reason only stops the upload.
     */
    public final void cancelUpload(final String reason) {
        // Built up front so the same text serves both the log line and the IllegalStateException
        // from checkState.
        final String errStr = "projectId: " + project.getId() + ". CancelUpload(" + reason + ") called while state = "
                + ConnectionResultMapper.toStateName(state);
        // A paused or failed upload is already finished, so a late cancel is only logged and
        // changes nothing.
        if (state == CloudUploader.STATE_PAUSED || state == CloudUploader.STATE_FAILED) {
            Log.e("CloudUploader", errStr);
        } else {
            // Only STATE_CANCELLED can throw here, because paused and failed were handled above;
            // cancelling twice is treated as an error.
            checkState(errStr, false, CloudUploader.STATE_CANCELLED, CloudUploader.STATE_PAUSED, CloudUploader.STATE_FAILED);
            // The flag is set before the state and before the executor shutdown, so workers that
            // wake from the interrupt already see it and stop.
            cancelled = true;
            cancelReason = reason;
            setState(CloudUploader.STATE_CANCELLED);
            //Interrupting PART Tasks
            synchronized (CloudUploader.this) {
                if (executor != null) {
                    // shutdownNow interrupts running PartUploadTasks; a task waiting in
                    // handlePartFailure catches the InterruptedException and sets stopRequested.
                    executor.shutdownNow();
                }
            }
            // With a reason, the upload's records are removed and the cloud upload aborted, and
            // the listener hears onComplete; without one, only the work stops and the listener
            // hears onPause.
            if (reason != null) {
                cleanUpUploadState(context, project, null, reason);
                pending: {
                    UploadListener l = listener;
                    if (l != null) {
                        l.onComplete();
                    }
                }
                destroy();
            } else {
                pending: {
                    UploadListener l = listener;
                    if (l != null) {
                        l.onPause();
                    }
                }
                destroy();
            }
        }
    }

    public void start() {
        // Allowed from STATE_INITIATE_UPLOAD or STATE_INTENT; a cancelled uploader passes the
        // check and then returns on the next line.
        checkState(null, true, CloudUploader.STATE_INITIATE_UPLOAD, CloudUploader.STATE_INTENT);
        if (state == CloudUploader.STATE_CANCELLED) {
            return;
        }
        final S3MetadataDbEntity metadata = project.getS3MetadataDbEntity();
        // hasMetadata already reports a silent failure when the metadata is null, so start only
        // has to return.
        if (!hasMetadata(metadata)) {
            return;
        }
        // No upload id means S3 has not yet started a multipart upload for this file, so
        // initiation begins from scratch; otherwise the existing upload is resumed.
        if (metadata.getUploadId() == null) {
            File fileOnDisk = new File(project.getVideoDbEntity().getFullFileName());
            setState(STATE_UPLOADING_START);
            // The same task is used for resumption, where the only difference is the final
            // argument, 1 instead of 0.
            workHandler.post(new InitiateUploadTask(this, metadata, fileOnDisk, 0));
        } else {
            onStart();
            resumeUpload(metadata, new File(project.getVideoDbEntity().getFullFileName()));
        }
    }

    public void resumeUpload(S3MetadataDbEntity metadata, File file) {
        // Requires STATE_UPLOADING_START or STATE_INITIATE_UPLOAD, or a cancelled uploader, which
        // returns right after.
        checkState(null, true, CloudUploader.STATE_UPLOADING_START, CloudUploader.STATE_INITIATE_UPLOAD);
        if (state == CloudUploader.STATE_CANCELLED) {
            return;
        }
        setState(STATE_UPLOADING_RESUME);
        // Only the account that initiated the cloud upload may continue it; any other signed-in
        // user gets a silent failure and no cleanup, so the metadata stays for its owner.
        if (!metadata.getRemoteUserId().equals(AccountHelper.INSTANCE.getSession().getRemoteId())) {
            final String errorMessage = "projectId: " + project.getId() + ". Pause uploading. Current user is not the one Initiated " +
                    "this video on Cloud (not an metadata owner)";
            Logger.log(Log.ERROR, TAG, errorMessage);
            onFailure(new IllegalStateException(errorMessage), new FailureInfo(CloudUploader.FailureType.FAIL_SILENTLY, false), errorMessage);
            return;
        }
        File fileOnDisk = file;
        workHandler.post(new InitiateUploadTask(this, metadata, fileOnDisk, 1));
    }

    @Override
    public void onStart() {
        pending: {
            UploadListener l = listener;
            if (l != null) {
                l.onStart();
            }
        }
    }

    /**
     * With allowOnly the current state must be one of ids (or cancelled), otherwise it must be none of them.
     */
    public final void checkState(String errorMessage, boolean allowOnly, int... ids) {
        String msg = errorMessage;

        // Deny mode: throws if the current state matches any of ids, using the given message when
        // there is one.
        if (!allowOnly) {
            boolean stateForbidden = false;
            for (int id : ids) {
                if (state == id) {
                    stateForbidden = true;
                    break;
                }
            }

            if (stateForbidden) {
                if (msg != null) {
                    throw new IllegalStateException(msg);
                }
                throw new IllegalStateException();
            }
        } else {
            // Allow mode always accepts STATE_CANCELLED, so callers must check for cancellation
            // themselves after calling.
            if (state == CloudUploader.STATE_CANCELLED) {
                return;
            }
            for (int id : ids) {
                if (state == id) {
                    return;
                }
            }
            if (msg != null) {
                throw new IllegalStateException(msg);
            }
            throw new IllegalStateException();
        }
    }

    /**
     * Rounds up to whole 10485760-byte parts; a 26214400-byte file gives 2 full parts plus a
     * 5242880-byte remainder, so 3 parts, and an empty file gives 0.
     */
    public final int computePartCount(File file) {
        long length = file.length();
        long partCount = length / 10485760L;
        if (length % 10485760L > 0) {
            partCount++;
        }
        return (int) partCount;
    }

    /**
     * Every part before the last is 10485760 bytes; for part numbers at or beyond the count, the
     * remainder is returned, or a full part if the length divides evenly.
     */
    public final long computePartSize(int partNumber, File file) {
        long partCount = computePartCount(file);
        if (partNumber < partCount) {
            return 10485760L;
        } else {
            // For the 26214400-byte file, part 3 gets 26214400 % 10485760 = 5242880 bytes.
            long partSize = file.length() % 10485760L;
            if (partSize > 0) {
                return partSize;
            } else {
                return 10485760L;
            }
        }
    }

    @Override
    public void onPause() {
        // Only accepted once state is STATE_COMPLETED (or cancelled); any other state throws.
        checkState(null, true, CloudUploader.STATE_COMPLETED);
        setState(STATE_PAUSED);
        ProjectDbEntity project = this.project;
        S3MetadataDbEntity s3MetadataDbEntity = project.getS3MetadataDbEntity();
        // Stamps the upload date and detaches the metadata before publishing, so observers of
        // dataKeeper see the project without upload state while CompleteUploadCleanupTask handles
        // the detached metadata on the repository executor.
        project.setCloudUploadedDate(new Date());
        project.setS3MetadataDbEntity(null);
        ProjectRepository.dataKeeper.publish();
        ProjectRepository.executor.execute(new CompleteUploadCleanupTask(project, s3MetadataDbEntity));
        pending: {
            UploadListener l = listener;
            if (l != null) {
                l.onComplete();
            }
        }
        destroy();
    }

    /**
     * Forwards to the outer listener and then releases this uploader through destroy.
     */
    @Override
    public void onResume() {
        pending: {
            UploadListener l = listener;
            if (l != null) {
                l.onResume();
            }
        }
        destroy();
    }

    /**
     * Forwards completion to the outer listener and then releases UploadManager's slot and the
     * work looper through destroy.
     */
    @Override
    public void onComplete() {
        pending: {
            UploadListener l = listener;
            if (l != null) {
                l.onComplete();
            }
        }
        destroy();
    }

    @Override
    public void onFailure(Throwable throwable, FailureInfo failureInfo, String msg) {
        // Failures that arrive after a cancel are dropped, because cancelUpload has already
        // notified the listener and destroyed the uploader.
        if (state == CloudUploader.STATE_CANCELLED) {
            return;
        }
        setState(STATE_FAILED);
        Logger.log(Log.ERROR, TAG, "projectId: " + project.getId() + ". onUploadFailed. failureType: " + failureInfo + ", reason: " + msg);
        // The failure message becomes the failure reason, which abortCloudUpload later reports
        // with status "failed".
        if (failureInfo.cleanupRequired) {
            cleanUpUploadState(context, project, msg, null);
        }
        pending: {
            UploadListener l = listener;
            if (l != null) {
                l.onFailure(throwable, failureInfo, msg);
            }
        }
        destroy();
    }

    /**
     * Synchronized so two part listeners cannot both pass the comparison and post the same percent
     * twice.
     */
    @Override
    public synchronized void onProgress(int percent, long totalBytes) {
        //Upadate progress every % of bytes
        Logger.log(Log.VERBOSE, TAG, "projectId: " + project.getId() + ". onUploadProgress: " + percent);
        // Posts only when the percent changes, so many byte events within the same percent produce
        // a single ProgressNotifier.
        if (uploadProgress != percent) {
            uploadProgress = percent;
            if (listener != null) {
                progressHandler.post(new ProgressNotifier(this, percent, totalBytes));
            }
        }
    }

    /**
     * Forwards per-part progress straight to the outer listener on the calling thread, unlike
     * onProgress, which goes through progressHandler.
     */
    @Override
    public void onPartProgress(int partNum, int percent, long totalBytes) {
        Logger.log(Log.VERBOSE, TAG, "projectId: " + project.getId() + ". onPartProgress: #" + partNum + ": " + percent);
        pending: {
            UploadListener l = listener;
            if (l != null) {
                l.onPartProgress(partNum, percent, totalBytes);
            }
        }
    }

    @Override
    public void onCancel() {
        pending: {
            UploadListener l = listener;
            if (l != null) {
                l.onCancel();
            }
        }
    }

    /**
     * Recomputes the uploaded byte total from the recorded parts after reloading the metadata,
     * replacing the running total that progress events maintain.
     */
    public final void refreshUploadedBytes(S3MetadataDbEntity metadata, File file) {
        metadata.refresh();
        // Resetting the cached list makes the next getS3PartDbEntityList call load parts again,
        // dropping in-memory placeholder entries.
        metadata.resetS3PartDbEntityList();
        int partCount = computePartCount(file);
        long uploadedBytes = 0;
        for (S3PartDbEntity part : metadata.getS3PartDbEntityList()) {
            // Parts before the last count as 10485760 bytes; the last part counts its real
            // remainder, so 3 recorded parts of the 26214400-byte file sum to 26214400.
            if (part.getPartNumber() < partCount) {
                uploadedBytes += 10485760L;
            } else {
                uploadedBytes += computePartSize(part.getPartNumber(), file);
            }
        }

        metadata.setUploadedBytes(uploadedBytes);
        metadata.update();
    }

    /**
     * Returns the lowest part number, starting at 1, with no entry in parts, or 0 when the list is
     * as long as the part count; running and failed placeholder entries count as taken, so
     * concurrent tasks never pick the same part.
     */
    private int findNextPartNumber(List<S3PartDbEntity> parts, File file) {
        int partCount = computePartCount(file);
        // An empty file has no parts, which counts as an inconsistent state.
        if (partCount < 1) {
            throw new IllegalStateException();
        }
        if (parts.size() <= 0) {
            return 1; //Upload all parts
        }
        // More entries than parts means the list is inconsistent with the file on disk.
        if (parts.size() > partCount) {
            throw new IllegalStateException();
        }
        if (parts.size() == partCount) {
            return 0; //Everything uploaded
        }
        // Marks taken numbers in a slot array; with 3 parts and entries for 1 and 3, slot 1 stays
        // false and the method returns 2.
        boolean[] result = new boolean[partCount];
        for (S3PartDbEntity part : parts) {
            // A part number outside 1..partCount would index past the array, so it is rejected as
            // an inconsistent state.
            if (part.getPartNumber() <= 0 || part.getPartNumber() > partCount) {
                throw new IllegalStateException();
            }
            result[part.getPartNumber() - 1] = true;
        }
        for (int i = 0; i < partCount; i++) {
            if (!result[i]) {
                return 1 + i;
            }
        }
        return 1;
    }

    /**
     * One worker that keeps claiming and uploading parts until nothing is left, a cancel arrives,
     * or handlePartFailure sets stopRequested; several can share one metadata object and
     * coordinate through its monitor.
     */
    public class PartUploadTask implements Runnable {

        public final File file;
        public final S3MetadataDbEntity metadata;
        public S3PartDbEntity currentPart;
        /**
         * Set only by handlePartFailure, either when this task is the last to fail or when its
         * wait is interrupted; the loop checks it after each part.
         */
        public boolean stopRequested;
        public final String uploadTag;
        public final CloudUploader owner = CloudUploader.this;

        public PartUploadTask(File file, S3MetadataDbEntity metadata, String uploadTag) {
            this.file = file;
            this.metadata = metadata;
            this.uploadTag = uploadTag;
        }

        @Override
        public void run() {
            Logger.log(Log.DEBUG, TAG, "projectId: " + project.getId() + ". " + uploadTag + ": Started, file :" + file.getName());
            do {
                // Cleared at the start of each pass so the finally block and handlePartFailure
                // never act on the previous part's placeholder.
                currentPart = null;
                int partNumber = -1;
                long partSize = -1;
                int partCount = computePartCount(file);
                try {
                    // Choosing a number and adding its placeholder happen under one lock, so no
                    // other task can claim the same number in between.
                    synchronized (metadata) {
                        List<S3PartDbEntity> parts = metadata.getS3PartDbEntityList();
                        partNumber = findNextPartNumber(parts, file);
                        if (partNumber == 0) {
                            Logger.log(Log.DEBUG, TAG, "projectId: " + project.getId() + ". " + uploadTag + ": Nothing more to upload. Completing");
                            // Leaving the loop here still runs the finally block below.
                            break;
                        } else {
                            long metadataId = metadata.getId();
                            // A placeholder in the "running" state that keeps the number reserved;
                            // findNextPartNumber counts it as taken and handlePartFailure counts
                            // it as still running.
                            currentPart = new S3PartDbEntity(null, null, "running", partNumber, metadataId);
                            parts.add(currentPart);
                            Logger.log(Log.DEBUG, TAG, "projectId: " + project.getId() + ". " + uploadTag + ". part#" + currentPart.getPartNumber() +
                                    " added as running");
                            Logger.log(Log.DEBUG, TAG, "projectId: " + project.getId() + ". " + uploadTag + ". parts: " +
                                    MediaUtils.describeUploadParts(metadata));
                        }
                    }
                    Logger.log(Log.DEBUG, TAG, "projectId: " + project.getId() + ". " + uploadTag +
                            ": Will upload part # " + partNumber);
                    partSize = computePartSize(partNumber, file);
                    final String fileKey = metadata.getFolder() + File.separator + metadata.getFile();
                    // The file offset is (partNumber - 1) * 10485760, so part 3 starts reading at
                    // byte 20971520 and sends partSize bytes from there.
                    UploadPartRequest request = new UploadPartRequest()
                            .withBucketName(metadata.getBucket())
                            .withKey(fileKey)
                            .withUploadId(metadata.getUploadId())
                            .withPartNumber(partNumber)
                            .withFileOffset(((long) (partNumber - 1)) * 10485760L)
                            .withFile(file)
                            .withPartSize(partSize);

                    // A fresh listener per part, so its byte counter starts at zero for every
                    // attempt.
                    PartProgressListener eventListener =
                            new PartProgressListener(metadata, partCount, partSize, partNumber,
                                    CloudUploader.this, CloudUploader.this);
                    request.withGeneralProgressListener(eventListener);
                    // Checked before each part, so switching to a cellular network stops the
                    // upload at the next part if cellular uploads are not enabled.
                    checkCellular();
                    final AmazonS3 s3 = createS3Client(getContext(), metadata);
                    final UploadPartResult result = s3.uploadPart(request);


                    Logger.log(Log.VERBOSE, TAG, "projectId: " + project.getId() + ". " + uploadTag + ": just after uploadPart(), " + partNumber);

                    // A part that finishes after a cancel is not recorded, so the cancel cleanup
                    // does not race with a new part record.
                    if (isCancelled()) {
                        Logger.log(Log.DEBUG, TAG, "projectId: " + project.getId() + ". " + uploadTag +
                                ": Request to cancel arrived while we were successfully uploading the part: " +
                                partNumber + " of file " + file.getName());
                        break;
                    }


                    synchronized (metadata) {
                        // Records the uploaded part and its ETag, which the completed multipart
                        // upload needs; the reported part number is the one returned in the
                        // result.
                        ProjectRepository.INSTANCE.addS3Part(metadata, result.getPartNumber(), result.getPartETag().getETag());
                        MelvofenCloudApiHelper.INSTANCE.reportDeviceStatus(getContext(), metadata.getRemoteVideoId(), getAccountOwner(), partNumber);

                        Logger.log(Log.DEBUG, TAG, "projectId: " + project.getId() + ". " + uploadTag +
                                ": Upload of part completed: " + result.getPartNumber() + "(" +
                                result.getPartETag().getETag() + ")");
                        Logger.log(Log.DEBUG, TAG, "projectId: " + project.getId() + ". " + uploadTag +
                                " parts: " + MediaUtils.describeUploadParts(metadata));
                        // Wakes the tasks parked in handlePartFailure, so they retry now that
                        // another part has succeeded.
                        metadata.notifyAll();
                    }
                } catch (AmazonServiceException e) {
                    // Service errors log the S3 retryability, error type and message along with
                    // the part's offset and size.
                    handlePartFailure(e, "ACException proceedNextPossiblePart(). Part: " + partNumber + ", total parts: " + partCount + ", offset: "
                            + ((partNumber - 1) * 10485760L) + ", partSize: " + partSize + ", isRetryable: " + e.isRetryable() +
                            ", type: " + e.getErrorType().toString() + ", m: " + e.getErrorMessage(), partNumber);

                } catch (final CellularNotAllowedException e) {
                    // The user-facing cellular message becomes the failure message that is
                    // reported and passed on to UploadCallbackTask.
                    handlePartFailure(e, getContext().getString(R.string.uploading_error_upload_over_cellular_is_not_allowed_message), partNumber);
                } catch (final Exception e) {
                    // Catches everything else, including IllegalStateException from
                    // findNextPartNumber, in which case partNumber is still -1.
                    handlePartFailure(e, "Exception while proceedNextPossiblePart(). Part: " + partNumber + ", total parts: " + partCount + ", offset: "
                            + ((partNumber - 1) * 10485760L) + ", partSize: " + partSize + ", e: " + e.toString(), partNumber);

                } finally {
                    // The placeholder is removed whatever the outcome; handlePartFailure runs
                    // first from the catch blocks, so a failed placeholder stays visible to other
                    // tasks while this one waits.
                    synchronized (metadata) {
                        metadata.getS3PartDbEntityList().remove(currentPart);
                        Logger.log(Log.DEBUG, TAG, "projectId: " + project.getId() + ". " + uploadTag + ". part#" + partNumber + " removing in finally");
                        Logger.log(Log.DEBUG, TAG, "projectId: " + project.getId() + ". " + uploadTag + ". parts: " + MediaUtils.describeUploadParts(metadata));
                    }
                }
                Logger.log(Log.VERBOSE, TAG, "projectId: " + project.getId() + ". " + uploadTag + ": just after exceptions block(), " + partNumber);
                // When neither flag is set the loop continues, which after a failure means
                // retrying from the lowest free part number.
                if (isCancelled() || stopRequested) {
                    Logger.log(Log.DEBUG, TAG, "projectId: " + project.getId() + ". " + uploadTag + ": Will not try next part.");
                    break;
                }
            } while (true);
            Logger.log(Log.DEBUG, TAG, "projectId: " + project.getId() + ". " + uploadTag + ": Exit");
        }

        /**
         * Reports the failed part to the cloud API, then either waits for another running part to
         * succeed or, as the last running task, escalates the failure to the listener.
         */
        public final void handlePartFailure(Exception e, String msg, int partNumber) {
            Logger.log(Log.ERROR, TAG, "projectId: " + project.getId() + ". " + uploadTag + ": " + msg);
            // A failure caused by a cancel is neither reported nor escalated, and stopRequested is
            // left unset; the loop exits through its own isCancelled check.
            if (isCancelled()) {
                Logger.log(Log.DEBUG, TAG, "projectId: " + project.getId() + ". " + uploadTag +
                        ": Request to cancel arrived while we were trying to upload part: " +
                        partNumber + " of file " + file.getName());
                return;
            }

            // Fire-and-forget report: NoOpCallback ignores the response, and the timestamp is in
            // epoch seconds.
            MelvofenCloudApiHelper.INSTANCE.createApi(getContext(), getAccountOwner().getToken())
                    .reportPartFailed(metadata.getRemoteVideoId(), partNumber,
                            TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()), msg)
                    .enqueue(new NoOpCallback());

            // Marking the part failed and scanning for running parts happen under the same lock
            // that successful tasks use to notifyAll.
            synchronized (metadata) {
                if (currentPart != null) {
                    currentPart.setUploadingState("failed");
                }
                Logger.log(Log.DEBUG, TAG, "projectId: " + project.getId() + ". " + uploadTag + ". part#" + partNumber +
                        " changed to failed");
                Logger.log(Log.DEBUG, TAG, "projectId: " + project.getId() + ". " + uploadTag +
                        ". parts: " + MediaUtils.describeUploadParts(metadata));

                // Only entries still in the "running" state count; this task's own placeholder is
                // now "failed", so it never counts itself.
                boolean haveSomethingRunning = false;

                for (S3PartDbEntity p : metadata.getS3PartDbEntityList()) {
                    if (p.getUploadingState() != null && p.getUploadingState().equals("running")) {
                        haveSomethingRunning = true;
                        break;
                    }
                }
                if (haveSomethingRunning) {
                    Logger.log(Log.DEBUG, TAG, "projectId: " + project.getId() + ". " + uploadTag + ": Will wait.");
                    try {
                        // Releases the metadata monitor until a successful part calls notifyAll or
                        // the thread is interrupted.
                        metadata.wait();
                        Logger.log(Log.DEBUG, TAG, "projectId: " + project.getId() + ". " + uploadTag + ": got notified while waiting. Will attempt to retry.");
                    } catch (InterruptedException ignored) {
                        Logger.log(Log.DEBUG, TAG, "projectId: " + project.getId() + ". " + uploadTag + ": interrupted while waiting. Will exit.");
                        // Interrupts come from executor.shutdownNow in cancelUpload, so the task
                        // stops instead of retrying.
                        stopRequested = true;
                    }
                } else {
                    // No other part is in flight, so no notifyAll will come; this task ends the
                    // run for everyone.
                    Logger.log(Log.ERROR, TAG, "projectId: " + project.getId() + ". " + uploadTag + ": We are the last to fail. No wait, but escalate failure and interrupt all others waiting");
                    // Brings the byte total in line with the parts actually recorded before the
                    // failure is reported.
                    refreshUploadedBytes(metadata, file);
                    Logger.log(Log.DEBUG, TAG, "projectId: " + project.getId() + ". " + uploadTag + ". part#" + partNumber +
                            " refreshed whole list");
                    Logger.log(Log.DEBUG, TAG, "projectId: " + project.getId() + ". " + uploadTag + ". parts: " + MediaUtils.describeUploadParts(metadata));
                    // The failure is handed over on the main-thread handler rather than reported
                    // directly from this worker thread.
                    progressHandler.post(new UploadCallbackTask(this, e, msg));
                    stopRequested = true;
                }
            }
        }
    }

    /**
     * Every transition is logged with the project id and the state's readable name from
     * ConnectionResultMapper.
     */
    public final void setState(int newState) {
        Logger.log(Log.DEBUG, TAG, "projectId: " + project.getId() + ". State is changing to: " + ConnectionResultMapper.toStateName(newState));
        this.state = newState;
    }

    /**
     * Maps SDK progress events for one part to changes in the shared uploaded-byte total and to
     * overall and per-part percentages.
     */
    public static class PartProgressListener implements ProgressListener {

        public final S3MetadataDbEntity metadata;
        public final long partSize;
        public final int partNumber;
        /**
         * Bytes sent for this part in the current attempt, clamped to partSize, and subtracted
         * from the shared total when the part fails or resets.
         */
        public long partBytesTransferred = 0;
        /**
         * The last percents sent, so the listener is called only when a value changes.
         */
        public int lastOverallPercent = 0;
        public int lastPartPercent = 0;
        public final UploadListener listener;
        public final int totalParts;
        public final UploadController owner;

        public PartProgressListener(S3MetadataDbEntity metadata,
                                    int totalParts,
                                    long partSize,
                                    int partNumber,
                                    UploadListener listener,
                                    UploadController owner) {
            this.metadata = metadata;
            this.partSize = partSize;
            this.partNumber = partNumber;
            this.listener = listener;
            this.totalParts = totalParts;
            this.owner = owner;
        }
        /**
         * Both percents are truncated toward zero; with 5242880 of 26214400 bytes uploaded the
         * overall value is 20, and with 7864320 of a 10485760-byte part the part value is 75.
         */
        public final void notifyProgress() {
            if (listener == null) {
                return;
            }
            long totalSize = metadata.getFileSize();
            // A file size of 0 makes the float division give NaN or infinity, which the int cast
            // turns into 0 or Integer.MAX_VALUE.
            int overallPercent = (int) (((float) metadata.getUploadedBytes() / totalSize) * 100);
            int currentPartPercent = (int) (((float) partBytesTransferred / partSize) * 100);
            if (overallPercent != lastOverallPercent) {
                lastOverallPercent = overallPercent;
                listener.onProgress(overallPercent, totalSize);
            }
            if (currentPartPercent != lastPartPercent) {
                lastPartPercent = currentPartPercent;
                listener.onPartProgress(partNumber, currentPartPercent, partSize);
            }
        }

        @Override
        public void progressChanged(ProgressEvent progressEvent) {
            // The cast assumes the controller is a CloudUploader; events outside
            // STATE_UPLOADING_RESUME are ignored entirely, so they move neither the byte total nor
            // the percentages.
            if (((CloudUploader) owner).state != CloudUploader.STATE_UPLOADING_RESUME) {
                return;
            }

            // The numeric codes are the SDK's progress event codes, each labelled by its case
            // comment.
            int eventCode = progressEvent.getEventCode();
            switch (eventCode) {
                case 1024: // part started
                    Logger.log(Log.DEBUG, TAG, "metadataId: " + metadata.getId() +
                            ". progressChanged(). PART_STARTED(" + partNumber + "/" + totalParts + "). " +
                            "Expected bytes to upload: " + partSize);
                    notifyProgress();
                    break;

                case 2048: // part completed
                    Logger.log(Log.DEBUG, TAG, "metadataId: " + metadata.getId() +
                            ". progressChanged(). PART_COMPLETED(" + partNumber + "/" + totalParts + ").");
                    break;

                case 4096: // part failed
                    synchronized (metadata) {
                        Logger.log(Log.WARN, TAG, "metadataId: " + metadata.getId() +
                                ". progressChanged(). PART_FAILED(" + partNumber + "/" + totalParts + ").");
                        // Takes back the bytes this attempt had added, so a retried part is not
                        // counted twice in the shared total.
                        metadata.setUploadedBytes(metadata.getUploadedBytes() - partBytesTransferred);
                    }
                    partBytesTransferred = 0;
                    notifyProgress();
                    break;

                case 0: // bytes transferred
                    // The per-part counter is capped at partSize, while the shared total grows by
                    // the event's full byte count.
                    partBytesTransferred += progressEvent.getBytesTransferred();
                    if (partBytesTransferred > partSize) {
                        partBytesTransferred = partSize;
                    }
                    synchronized (metadata) {
                        // Updated under the metadata lock because several part listeners add to
                        // the same total concurrently.
                        metadata.setUploadedBytes(metadata.getUploadedBytes() + progressEvent.getBytesTransferred());
                        Logger.log(Log.VERBOSE, TAG, "metadataId: " + metadata.getId() + ". progressChanged(). (" + partNumber + "/" +
                                totalParts + "). " +
                                progressEvent.getBytesTransferred() + "/" + partBytesTransferred + "/" +
                                metadata.getUploadedBytes());
                    }
                    notifyProgress();
                    break;

                // With no break, this case falls through into default, so a reset is also logged
                // with its event code.
                case 32: // part reset, also logged below
                    synchronized (metadata) {
                        Logger.log(Log.WARN, TAG, "metadataId: " + metadata.getId() +
                                ". progressChanged(). PART_RESET(" + partNumber + "/" + totalParts + ").");
                        metadata.setUploadedBytes(metadata.getUploadedBytes() - partBytesTransferred);
                    }
                    partBytesTransferred = 0;
                    notifyProgress();
                default:
                    Logger.log(Log.WARN, TAG, "metadataId: " + metadata.getId() + ". progressChanged(" + partNumber + "/" + totalParts + ") (" + progressEvent.getEventCode() + ") : " + progressEvent.getBytesTransferred());
                    break;
            }
        }

    }

    /**
     * Every caller gets a new client from S3ClientFactory for the given metadata.
     */
    private static AmazonS3 createS3Client(Context context, S3MetadataDbEntity metadata) {
        return S3ClientFactory.createS3Client(context, metadata);
    }

    /**
     * Frees UploadManager's slot only when this uploader holds it, then quits the work thread's
     * looper either way.
     */
    public final void destroy() {
        Logger.log(Log.DEBUG, TAG, "projectId: " + project.getId() + ". onDestroy");
        if (UploadManager.currentUpload == this) {
            CloudUploader currentUpload = UploadManager.currentUpload;
            ProjectDbEntity project = currentUpload.project;
            // The project leaves the queue only when it is missing, has no uploading state, or is
            // "COMPLETED"; other projects stay queued for a later attempt.
            if (project == null || project.getUploadingState() == null || "COMPLETED".equals(project.getUploadingState())) {
                Set<ProjectDbEntity> uploadingQueue = UploadManager.uploadingQueue;
                uploadingQueue.remove(UploadManager.currentUpload.project);
                Logger.log(Log.DEBUG, "UploadManager", "uploadingQueue: " + uploadingQueue);
            }

            UploadManager.currentUpload = null;
            // Clearing currentUpload first lets scheduleUploadAttempt start the next queued
            // upload.
            UploadManager.INSTANCE.scheduleUploadAttempt();
        }

        // Quitting the looper ends the work thread; tasks posted after this are not run.
        workHandler.getLooper().quit();
    }

    /**
     * A null metadata counts as a silent failure without cleanup, reported through onFailure
     * before false is returned.
     */
    public final boolean hasMetadata(S3MetadataDbEntity metadata) {
        if (metadata == null) {
            final String msg = "Metadata was not found during completeAmazonMultipart(). Probably because of user logout.";
            Logger.log(Log.ERROR, TAG, msg);
            onFailure(new IllegalStateException(msg), new FailureInfo(CloudUploader.FailureType.FAIL_SILENTLY, false), msg);
            return false;
        }
        return true;
    }

    public final void checkCellular() {
        // The upload-over-cellular preference (Advanced settings) defaults to false, so cellular
        // uploads are refused until the user enables them.
        if (NetworkUtils.isCellular(context) && !PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(context.getString(R.string.upload_over_cellular_pref_key), false)) {
            // Caught in PartUploadTask.run and turned into a part failure carrying the localized
            // cellular message.
            throw (new CellularNotAllowedException());
        }
    }

    public final void assertBucketExists(S3MetadataDbEntity metadata) throws BucketMissingException {
        // A missing bucket name is a caller error, so it throws IllegalArgumentException before
        // any network call is made.
        if (metadata.getBucket() == null) {
            throw new IllegalArgumentException();
        }
        AmazonS3 s3 = createS3Client(context, metadata);
        // A network call to S3; a false result becomes BucketMissingException, while SDK
        // exceptions propagate to the caller.
        final boolean exists = s3.doesBucketExist(metadata.getBucket());
        if (!exists) {
            throw new BucketMissingException("Bucket doesnt exist on Amazon");
        }
        Logger.log(Log.DEBUG, TAG, "projectId: " + project.getId() + ". assertBucketExists() completed");
    }

    public final void checkClockSkew() throws TimeSkewException, IOException {
        Date remoteDate = null;
        HttpURLConnection connection = null;
        try {
            // The time server address comes from a string resource; only the response headers are
            // read, never the body.
            URL url = new URL(context.getString(R.string.time_url));
            connection = (HttpURLConnection) url.openConnection();
            // 20-second connect and read timeouts, so a silent server fails with an IOException
            // instead of blocking the caller.
            connection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(20));
            connection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(20));
            connection.setInstanceFollowRedirects(true);
            connection.connect();
            for (String dateHeaderName : dateHeaderNames) {
                // getHeaderFieldDate returns the -1 default when the header is missing or
                // unparseable, so the next spelling is tried.
                final long dateTime = connection.getHeaderFieldDate(dateHeaderName, -1);
                if (dateTime != -1) {
                    remoteDate = new Date(dateTime);
                    break;
                }
            }
        } catch (IOException e) {
            // Connection errors are logged and leave remoteDate null, and the check below turns
            // that into the IOException.
            Logger.log(Log.ERROR, "getRemoteDate", e.getClass().getName() + ": " + e.getMessage());
            remoteDate = null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        if (remoteDate != null) {
            final Date now = new Date();
            // Compares whole epoch minutes: minute counts of 1000 locally and 984 remotely give
            // 16, which throws, while 1000 and 985 give 15, which passes.
            long timeDiff = TimeUnit.MILLISECONDS.toMinutes(now.getTime()) - TimeUnit.MILLISECONDS.toMinutes(remoteDate.getTime());
            timeDiff = Math.abs(timeDiff);
            Logger.log(Log.DEBUG, TAG, "projectId: " + project.getId() + ". assertTimeDifferenceIsSmall(). TimeSpan = " + timeDiff);
            if (timeDiff > 15) {
                throw new TimeSkewException("RequestTimeTooSkewed");
            }
        } else {
            // A missing or unreadable date is reported as an IOException, not as skew.
            throw new IOException("Cannot obtain date from response");
        }

    }

    private boolean isCancelled() {
        return cancelled;
    }

    private Context getContext() {
        return context;
    }

    private UserProfile getAccountOwner() {
        return accountOwner;
    }

    /**
     * Aborts the cloud-side upload and tells the API why, but only when the signed-in user
     * initiated this upload; otherwise it only logs the skip.
     */
    public static void abortCloudUpload(Context context, S3MetadataDbEntity s3MetadataDbEntity) {
        final UserProfile cloudAccountOwner = AccountHelper.INSTANCE.getSession();
        //Do not mess with other user's cloud data
        if (s3MetadataDbEntity.getRemoteUserId().equals(cloudAccountOwner.getRemoteId())) {
            AmazonS3 s3Client = createS3Client(context, s3MetadataDbEntity);
            // Runs S3PartsCleanupTask on the metadata's upload with a client built for that
            // metadata.
            S3PartsCleanupTask partsCleanupTask = new S3PartsCleanupTask(s3Client, s3MetadataDbEntity, null);
            partsCleanupTask.execute();
            UploadCallback callback = new UploadCallback(s3MetadataDbEntity);
            String reason = s3MetadataDbEntity.getFailureReason();
            String status;
            // A failure reason takes precedence: status "failed" with that reason, otherwise
            // status "cancel" with the stored cancel reason, which may be null.
            if (reason != null) {
                status = "failed";
            } else {
                reason = s3MetadataDbEntity.getCancelReason();
                status = "cancel";
            }
            // The action is reported with an epoch-seconds timestamp, and the response is
            // delegated to an UploadCallback for this metadata.
            MelvofenCloudApiHelper.INSTANCE.createApi(context, cloudAccountOwner.getToken())
                    .updateVideoAction(s3MetadataDbEntity.getRemoteVideoId(), status,
                            TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()), reason)
                    .enqueue(new DelegatingCloudCallback(callback));
        } else {
            // Nothing is removed for another user's upload, so the metadata stays for a later
            // attempt by its owner.
            final String message = "metadataId:" + s3MetadataDbEntity.getId() +
                    ". Skipping video upload abort as current user is not metadata owner. Will try later";
            Logger.log(Log.ERROR, TAG, message);
        }
    }

    /**
     * Clears the upload state of the project and aborts its upload on the cloud side.
     */
    public static void cleanUpUploadState(final Context context, final ProjectDbEntity projectDbEntity, final String failureReason, final String cancelReason) {
        pending: {
            // A null project means there is nothing to clean up.
            if (projectDbEntity == null) {
                return;
            }
        }

        // Success and failure both lead to abortCloudUpload with whatever metadata the cleanup
        // task passes back.
        ProjectRepository.MetadataCallback completeUploadCallback = new ProjectRepository.MetadataCallback() {
            @Override
            public void onSuccess(S3MetadataDbEntity s3MetadataDbEntity) {
                abortCloudUpload(context.getApplicationContext(), s3MetadataDbEntity);
            }

            @Override
            public void onFailure(S3MetadataDbEntity s3MetadataDbEntity) {
                abortCloudUpload(context.getApplicationContext(), s3MetadataDbEntity);
            }
        };
        // The remote id and metadata link are cleared and published right away, so observers see
        // the project as not uploading before the background cleanup finishes.
        projectDbEntity.setRemoteId(null);
        S3MetadataDbEntity s3MetadataDbEntity = projectDbEntity.getS3MetadataDbEntity();
        projectDbEntity.setS3MetadataDbEntity(null);
        ProjectRepository.dataKeeper.publish();
        // Runs on the repository executor with the detached metadata, both reasons, and the
        // callback that aborts the cloud upload.
        ProjectRepository.executor.execute(new CancelUploadCleanupTask(projectDbEntity, s3MetadataDbEntity, failureReason, cancelReason, completeUploadCallback));
    }
}
